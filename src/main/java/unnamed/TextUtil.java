package unnamed;

import java.util.Vector;

/**
 * Text helpers of the network client.
 */
class TextUtil {

   /** The SMS carriers the push server's relay routes to, by the number carrierOf gives. */
   private static final String[] CARRIERS = new String[]{"international"};


   /**
    * The parts of text between the separators.
    */
   static String[] split(String text, String separator) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      while((end = text.indexOf(separator, start)) >= 0) {
         parts.addElement(text.substring(start, end));
         start = end + separator.length();
      }

      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /**
    * The items of list joined with '|', the form the channel list is stored in.
    */
   static String join(BoundedList list) {
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < list.size(); ++i) {
         if(i > 0) {
            text.append("|");
         }

         text.append(list.get(i));
      }

      return text.toString();
   }

   /**
    * Keeps the digits and a leading '+'; a leading "00" becomes '+'. E.g. "00 49-171 1234" gives
    * "+491711234".
    */
   static String normalizePhone(String phone) {
      StringBuffer digits = new StringBuffer();
      for(int i = 0; i < phone.length(); ++i) {
         char c = phone.charAt(i);
         if(c >= '0' && c <= '9' || c == '+' && digits.length() == 0) {
            digits.append(c);
         }
      }

      String number = digits.toString();
      if(number.startsWith("00")) {
         number = "+" + number.substring(2);
      }

      return number;
   }

   /**
    * The carrier for a normalized number: 0 for an international number ('+' and digits), -1 for
    * a number without its country code, which the relay cannot route.
    */
   static int carrierOf(String phone) {
      return phone.length() > 1 && phone.charAt(0) == '+' ? 0 : -1;
   }

   /**
    * The carrier's name as the push server's relay takes it, or null for an unknown carrier.
    */
   static String carrierName(int carrier) {
      return carrier >= 0 && carrier < CARRIERS.length ? CARRIERS[carrier] : null;
   }
}
