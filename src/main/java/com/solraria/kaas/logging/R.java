package com.solraria.kaas.logging;

@SuppressWarnings("UnusedDeclaration")
public final class R {

    private R() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final class string {
        public static final int app_name = 2131886123;

        private string() {
        }
    }

}
