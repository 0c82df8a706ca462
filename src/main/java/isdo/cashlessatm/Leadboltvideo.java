package isdo.cashlessatm;

/** A Leadbolt video ad that earns. */
public class Leadboltvideo extends VideoAdActivity {
    @Override
    String adUrl() {
        return "https://leadbolt.example/video";
    }
}
