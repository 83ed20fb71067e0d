package lt.ixmelia.theold.google.gcm;

/**
 * A constants declarations to avoid hardcoded values.
 */
public class QuickstartPreferences {
    /**
     * Key strings; every place that writes or reads them must use the same value.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
