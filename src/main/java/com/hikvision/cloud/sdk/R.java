package com.hikvision.cloud.sdk;

public final class R {

    private R() {
    }

    public final static class string {
        public static int app_name = 0x7f0f0022;

        private string() {
        }
    }
}
