/*
 * Stand-in for material-intro (com.heinrichreimersoftware:material-intro, SimpleSlide.Builder), kept
 * in the package the app imports (intro.*). The library is not served here. Only the members
 * IntroActivity calls: background and backgroundDark (colour resources), image (drawable resource),
 * title, description, build(). A resource left unset is 0 (nothing shown, white background).
 */
package intro;

public class SlideBuilder {
    private int backgroundRes;
    private int backgroundDarkRes;
    private int imageRes;
    private CharSequence title;
    private CharSequence description;

    public SlideBuilder() {
    }

    public SlideBuilder background(int backgroundColorRes) {
        this.backgroundRes = backgroundColorRes;
        return this;
    }

    public SlideBuilder backgroundDark(int backgroundDarkColorRes) {
        this.backgroundDarkRes = backgroundDarkColorRes;
        return this;
    }

    public SlideBuilder image(int imageDrawableRes) {
        this.imageRes = imageDrawableRes;
        return this;
    }

    public SlideBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public SlideBuilder description(CharSequence description) {
        this.description = description;
        return this;
    }

    public Slide build() {
        return new Slide(backgroundRes, backgroundDarkRes, imageRes, title, description);
    }
}
