package resume;

/**
 * The app came back to the front: the files screen may show an app-open ad.
 */
public class ResumeAdEvent {
}
