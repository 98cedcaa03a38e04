package ru.alrotia.SharedLibrary;

public final class R {

    private R() {}

    public static final class raw {

        private raw() {}

        public static final int android_build = 0x7f100000;
        public static final int config = 0x7f100001;
        public static final int digests32 = 0x7f100005;
        public static final int digests64 = 0x7f100006;
        public static final int digestsx86 = 0x7f100007;
        public static final int digestsx86_64 = 0x7f100008;
        public static final int license = 0x7f10000b;

    }
}
