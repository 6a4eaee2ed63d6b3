// Stand-in for ImageSelector (com.yancy.imageselector): how ImageSelectorActivity looks and what it returns.
package com.yancy.imageselector;

import android.graphics.Color;

import java.io.Serializable;

public class ImageConfig implements Serializable {

    final ImageLoader loader;
    final int steepToolBarColor;
    final int titleBgColor;
    final int titleSubmitTextColor;
    final int titleTextColor;
    final boolean multiSelect;
    final int maxSize;
    final boolean crop;
    final boolean showCamera;
    final int requestCode;

    private ImageConfig(Builder builder) {
        loader = builder.loader;
        steepToolBarColor = builder.steepToolBarColor;
        titleBgColor = builder.titleBgColor;
        titleSubmitTextColor = builder.titleSubmitTextColor;
        titleTextColor = builder.titleTextColor;
        multiSelect = builder.multiSelect;
        maxSize = builder.maxSize;
        crop = builder.crop;
        showCamera = builder.showCamera;
        requestCode = builder.requestCode;
    }

    public static class Builder {

        private final ImageLoader loader;
        private int steepToolBarColor = Color.BLACK;
        private int titleBgColor = Color.DKGRAY;
        private int titleSubmitTextColor = Color.WHITE;
        private int titleTextColor = Color.WHITE;
        private boolean multiSelect = true;
        private int maxSize = 9;
        private boolean crop;
        private boolean showCamera;
        private int requestCode = 1002;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder mutiSelect() {
            multiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder singleSelect() {
            multiSelect = false;
            return this;
        }

        /**
         * Only sets a flag; the stub's activity then cuts a centred square itself, where the
         * library sends the picture to the system crop screen.
         */
        public Builder crop() {
            crop = true;
            return this;
        }

        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
