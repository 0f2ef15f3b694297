// Stand-in for MaterialIntroView's listener (com.github.iammert:MaterialIntroView, not served).
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
