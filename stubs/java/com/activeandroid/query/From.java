// Stand-in for ActiveAndroid (not served by the registry): a query over one model class, filtered by
// "Column = ?" terms joined with AND.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Rows;
import java.util.ArrayList;
import java.util.List;

/** The FROM part of a Select or Delete. */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> columns = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        // Only "Column = ?" terms joined by AND are understood here, each matched by equality,
        // unlike ActiveAndroid, which passes the clause to SQLite as written.
        for (String term : clause.split("(?i)\\s+AND\\s+")) {
            columns.add(term.replaceAll("\\s*=\\s*\\?\\s*", "").trim());
        }
        for (Object v : values) {
            args.add(v instanceof Model ? ((Model) v).getId() : v instanceof Enum ? ((Enum<?>) v).name() : v);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> out = new ArrayList<>();
        for (Model m : Rows.of(type)) {
            boolean match = true;
            for (int i = 0; i < columns.size() && match; i++) {
                Object v = Rows.value(m, columns.get(i));
                match = v == null ? args.get(i) == null : String.valueOf(v).equals(String.valueOf(args.get(i)));
            }
            if (match) {
                out.add((T) m);
            }
        }
        if (delete) {
            for (T m : out) {
                m.delete();
            }
        }
        return out;
    }

    public <T extends Model> T executeSingle() {
        List<T> all = execute();
        return all.isEmpty() ? null : all.get(0);
    }
}
