package selvolix.smartalytics.app2.items;

/**
 * A Lottie animation asset name with the size of the view it is shown in.
 */
public class SizedAnimation {

    public String animation;
    public int width, height;

    public SizedAnimation(String animation, int width, int height) {
        this.animation = animation;
        this.width = width;
        this.height = height;
    }
}
