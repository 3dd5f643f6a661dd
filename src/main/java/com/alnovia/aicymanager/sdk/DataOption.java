/*
 * Holds one option record of eight values (data, widget path, name, width mode, height, check-data
 * flag, expiry and tips). Records are built through the nested builder, which starts empty or from
 * a copy of an existing option, takes chained setters and copies every value into a new instance
 * on build. Code outside the package cannot call the private no-arg constructor. It can only get
 * an all-default instance through the tag constructor, and it can read and change the fields only
 * through the builder.
 */
package com.alnovia.aicymanager.sdk;

import java.util.Objects;

public class DataOption {
    String data;
    String widgetPath;
    String name;
    /**
     * The defaults are full width, height -1, check-data true and expiry -1; the builder uses the
     * same defaults, so an unconfigured build equals a tag-constructed instance.
     */
    WidthModel widthModel = WidthModel.Full;
    int height = -1;
    boolean isCheckData = true;
    long expiry = -1;
    String tips;

    private DataOption() {
    }

    /**
     * The tag argument is never read; requiring an instance only limits who can reach this
     * constructor, and the result carries the defaults.
     */
    public DataOption(DataOptionConstructorTag tag) {
        this();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataOption that = (DataOption) o;
        // Equality covers all eight fields: strings are compared null-safely with Objects.equals
        // and the width mode by identity, since enum constants are singletons.
        return height == that.height && isCheckData == that.isCheckData && expiry == that.expiry && Objects.equals(widgetPath, that.widgetPath) && Objects.equals(name, that.name) && Objects.equals(data, that.data) && widthModel == that.widthModel && Objects.equals(tips, that.tips);
    }

    @Override
    public String toString() {
        return "DataOption{" +
                "data='" + data + '\'' +
                ", widgetPath='" + widgetPath + '\'' +
                ", name='" + name + '\'' +
                ", widthModel=" + widthModel +
                ", height=" + height +
                ", isCheckData=" + isCheckData +
                ", expiry=" + expiry +
                ", tips='" + tips + '\'' +
                '}';
    }

    public static final class DataOptionBuilder {
        String data;
        String widgetPath;
        String name;
        WidthModel widthModel = WidthModel.Full;
        int height = -1;
        boolean isCheckData = true;
        long expiry = -1;
        String tips;

        public DataOptionBuilder() {
        }

        /**
         * Copies every field of the given option so one can be altered and rebuilt while the
         * original stays untouched; a null option throws NullPointerException.
         */
        public DataOptionBuilder(DataOption option) {
            this.data = option.data;
            this.widgetPath = option.widgetPath;
            this.name = option.name;
            this.widthModel = option.widthModel;
            this.height = option.height;
            this.isCheckData = option.isCheckData;
            this.expiry = option.expiry;
            this.tips = option.tips;
        }

        public static DataOptionBuilder aDataOption() {
            return new DataOptionBuilder();
        }

        /**
         * Each call creates a fresh instance, so setters used on the builder afterwards never
         * change options already built.
         */
        public DataOption build() {
            DataOption dataOption = new DataOption();
            dataOption.data = this.data;
            dataOption.widthModel = this.widthModel;
            dataOption.height = this.height;
            dataOption.tips = this.tips;
            dataOption.name = this.name;
            dataOption.isCheckData = this.isCheckData;
            dataOption.widgetPath = this.widgetPath;
            dataOption.expiry = this.expiry;
            return dataOption;
        }

        public DataOptionBuilder data(String data) {
            this.data = data;
            return this;
        }

        public DataOptionBuilder widgetPath(String widgetPath) {
            this.widgetPath = widgetPath;
            return this;
        }

        public DataOptionBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DataOptionBuilder widthModel(WidthModel widthModel) {
            this.widthModel = widthModel;
            return this;
        }

        public DataOptionBuilder height(int height) {
            this.height = height;
            return this;
        }

        public DataOptionBuilder isCheckData(boolean isCheckData) {
            this.isCheckData = isCheckData;
            return this;
        }

        public DataOptionBuilder expiry(long expiry) {
            this.expiry = expiry;
            return this;
        }

        public DataOptionBuilder tips(String tips) {
            this.tips = tips;
            return this;
        }
    }
}
