package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

/**
 * Constants of the network client.
 */
interface ClientConstants {

   /** The push hosts, from the application property Ola-Push-Hosts (comma separated). */
   String[] DEFAULT_PUSH_HOSTS = TextUtil.split(OlaMEMIDlet.instance.getAppProperty("Ola-Push-Hosts"), ",");
   /** The token sent with the handshake (field 86); this build has none, so the field is left out. */
   String CLIENT_TOKEN = null;
}
