package isdo.cashlessatm;

/** A StartApp video ad that earns. */
public class StarAppVideo extends VideoAdActivity {
    @Override
    String adUrl() {
        return "https://startapp.example/video";
    }
}
