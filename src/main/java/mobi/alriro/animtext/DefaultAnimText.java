package mobi.alriro.animtext;

/**
 * Text without animation: every character shows as it is for the whole time.
 */
public class DefaultAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    /**
     * No animators are added, so every character stays in its default state.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    public long getStartAnimDuration() {
        // Zero: there is no start animation to wait for.
        return 0;
    }
}
