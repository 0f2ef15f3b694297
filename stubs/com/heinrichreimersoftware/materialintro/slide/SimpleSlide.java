/*
 * Stand-in for material-intro (com.heinrichreimersoftware:material-intro, its SimpleSlide and
 * SimpleSlide.Builder). The library is not served here. A slide as Builder.build() makes it and
 * IntroActivity.addSlide takes it: colour resources for the background and the dark bar, a drawable
 * resource, a title and a description. The app reads none of its members.
 *
 * Builder: only the members the app's IntroActivity calls: background and backgroundDark (colour
 * resources), image (drawable resource), title, description, build(). A resource left unset is 0
 * (nothing shown, white background).
 */
package com.heinrichreimersoftware.materialintro.slide;

public final class SimpleSlide {
    public final int backgroundRes;
    public final int backgroundDarkRes;
    public final int imageRes;
    public final CharSequence title;
    public final CharSequence description;

    SimpleSlide(int backgroundRes, int backgroundDarkRes, int imageRes, CharSequence title, CharSequence description) {
        this.backgroundRes = backgroundRes;
        this.backgroundDarkRes = backgroundDarkRes;
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
    }

    public static class Builder {
        private int backgroundRes;
        private int backgroundDarkRes;
        private int imageRes;
        private CharSequence title;
        private CharSequence description;

        public Builder() {
        }

        public Builder background(int backgroundColorRes) {
            this.backgroundRes = backgroundColorRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkColorRes) {
            this.backgroundDarkRes = backgroundDarkColorRes;
            return this;
        }

        public Builder image(int imageDrawableRes) {
            this.imageRes = imageDrawableRes;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(backgroundRes, backgroundDarkRes, imageRes, title, description);
        }
    }
}
