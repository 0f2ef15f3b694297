/*
 * Stand-in for material-intro (com.heinrichreimersoftware:material-intro, its SimpleSlide), kept in
 * the package the app imports (intro.*). The library is not served here. A slide as
 * SlideBuilder.build() makes it and BaseIntroActivity.addSlide takes it: colour resources for the
 * background and the dark bar, a drawable resource, a title and a description. The app reads none
 * of its members.
 */
package intro;

public final class Slide {
    final int backgroundRes;
    final int backgroundDarkRes;
    final int imageRes;
    final CharSequence title;
    final CharSequence description;

    Slide(int backgroundRes, int backgroundDarkRes, int imageRes, CharSequence title, CharSequence description) {
        this.backgroundRes = backgroundRes;
        this.backgroundDarkRes = backgroundDarkRes;
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
    }
}
