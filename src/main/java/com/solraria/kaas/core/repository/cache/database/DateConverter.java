package com.solraria.kaas.core.repository.cache.database;

import androidx.room.TypeConverter;

import org.joda.time.DateTime;

/**
 * Room type converter for the virtual_key date columns: a DateTime is stored as epoch
 * milliseconds, and SQL NULL stands for a missing date.
 */
public class DateConverter {

    @TypeConverter
    public Long toTimestamp(DateTime date) {
        return date == null ? null : date.getMillis();
    }

    @TypeConverter
    public DateTime toDateTime(Long timestamp) {
        return timestamp == null ? null : new DateTime(timestamp);
    }
}
