/*
 * Carries a listener and an Android Context for initialization, and is filled through the nested
 * builder. Code outside the package cannot call the private constructor; the tag constructor
 * yields an empty instance.
 */
package com.alnovia.aicymanager.sdk;

import android.content.Context;

public class InitOption {
    AicyListener aicyListener;
    Context context;

    public InitOption(InitOptionConstructorTag tag) {
        this();
    }

    private InitOption() {
    }

    public static final class InitOptionBuilder {
        private AicyListener aicyListener;
        private Context context;

        public InitOptionBuilder() {
        }

        /**
         * Copies both values from an existing option so it can be altered and rebuilt; null
         * throws.
         */
        public InitOptionBuilder(InitOption option) {
            this.aicyListener = option.aicyListener;
            this.context = option.context;
        }

        public InitOptionBuilder aicyListener(AicyListener aicyListener) {
            this.aicyListener = aicyListener;
            return this;
        }

        /**
         * The context is stored as given, so the option holds that reference.
         */
        public InitOption build() {
            InitOption initOption = new InitOption();
            initOption.aicyListener = this.aicyListener;
            initOption.context = this.context;
            return initOption;
        }


        public InitOptionBuilder context(Context context) {
            this.context = context;
            return this;
        }
    }
}
