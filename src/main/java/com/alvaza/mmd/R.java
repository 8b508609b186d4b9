package com.alvaza.mmd;

public final class R {
    private R() {}

    public static final class raw {
        public static final int fs                  = 2131755009;
        public static final int fs_alpha            = 2131755010;
        public static final int fs_bg               = 2131755011;
        public static final int fs_bone_pos         = 2131755012;
        public static final int fs_grid             = 2131755013;
        public static final int fs_nm               = 2131755014;
        public static final int fs_nm_alpha         = 2131755015;
        public static final int fs_post_diffusion   = 2131755016;
        public static final int fs_shadow           = 2131755017;
        public static final int fs_sph              = 2131755018;
        public static final int vs                  = 2131755019;
        public static final int vs_1m               = 2131755020;
        public static final int vs_bg               = 2131755021;
        public static final int vs_grid             = 2131755022;
        public static final int vs_nm               = 2131755023;
        public static final int vs_shadow           = 2131755024;
        public static final int vs_sph              = 2131755025;

        private raw() {}
    }
}
