// Stand-in for the one-click sign-in service: the look of its sign-in page, kept as given (no page is shown).
package cn.jiguang.verifysdk.api;

public class JVerifyUIConfig {
    final String navText;
    final boolean privacyState;

    JVerifyUIConfig(Builder builder) {
        navText = builder.navText;
        privacyState = builder.privacyState;
    }

    public static class Builder {
        String navText;
        boolean privacyState;

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
