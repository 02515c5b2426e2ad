package obberen.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int icon = 2131165417;

        public static int push = 2131165448;

        public static int push_small = 2131165449;

        public static int splash = 2131165484;

        public static int splash_for_android11 = 2131165485;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689500;

        public static int dcloud_permission_read_phone_state_message = 2131689760;

        public static int dcloud_permission_write_external_storage_message = 2131689761;

        public static int dcloud_privacy_prompt_accept_button_text = 2131689779;

        public static int dcloud_privacy_prompt_message = 2131689781;

        public static int dcloud_privacy_prompt_refuse_button_text = 2131689782;

        public static int dcloud_privacy_prompt_title = 2131689783;
    }

    public static final class style {
        private style() {}

        public static int DCloudActivityTheme = 2131755174;

        public static int DCloudActivityWithSPlashTheme = 2131755175;

        public static int DCloudSplashTheme = 2131755176;

        public static int DCloudTranslucentTheme = 2131755179;
    }
}
