package unnamed;

/**
 * The trial variant, which index 0 of the settings' variant row selects and slot 16 keeps across a
 * restart. Its texts are the same; the settings screen tells it apart by its class.
 */
public class TrialApp extends AppContext {
}
