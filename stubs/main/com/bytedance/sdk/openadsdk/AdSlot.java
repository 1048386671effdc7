/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry here serves:
 * the members this app calls. Init succeeds; every ad load answers "no ad", so the app's own
 * fallbacks run.
 */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private AdSlot() {
    }

    /** Takes the slot settings the app passes; with no ad to fit, the stand-in needs none. */
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
