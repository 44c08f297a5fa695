/*
 * Holds int resource constants in two nested classes, one for font-family attributes and one for
 * notification view ids. FontFamilyAttrs pairs two six-entry int arrays with index constants from
 * 0 to 5, one for each slot. Its static initializer fills both arrays once, when the class loads.
 * NotificationIds is a flat list of id constants. No shown method reads or changes any of these
 * values.
 */
package android.support.resources;

public final class SupportIds {
   public static final class FontFamilyAttrs {
      /**
       * Declared without an initializer so the static block below can assign it; being final, it
       * must be assigned there exactly once.
       */
      public static final int[] FontFamily;
      /**
       * Declaration order differs from value order. fontWeight is 1 and fontStyle is 2, and the
       * plain-named constants take 3 to 5, so code must index with the constant rather than count
       * lines.
       */
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int[] FontFamilyFont;
      public static final int FontFamilyFont_font = 3;
      public static final int FontFamilyFont_fontStyle = 4;
      public static final int FontFamilyFont_fontWeight = 5;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;

      static {
         // The index constants above rely on this slot order. Reordering entries without changing
         // those constants would make each constant address a different value.
         FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903200, 2130903208, 2130903209};
         FontFamily = new int[]{2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207};
      }
   }

   public static final class NotificationIds {
      /**
       * Every name here also appears in TransitionIds.Ids with the same value, so both classes
       * resolve a shared name to one number.
       */
      public static final int action_container = 2131230734;
      public static final int action_divider = 2131230736;
      public static final int action_image = 2131230737;
      public static final int action_text = 2131230743;
      public static final int actions = 2131230744;
      public static final int async = 2131230754;
      public static final int blocking = 2131230757;
      public static final int chronometer = 2131230785;
      public static final int forever = 2131230819;
      public static final int icon = 2131230826;
      public static final int icon_group = 2131230827;
      public static final int info = 2131230831;
      public static final int italic = 2131230833;
      public static final int line1 = 2131230857;
      public static final int line3 = 2131230858;
      public static final int normal = 2131230871;
      public static final int notification_background = 2131230872;
      public static final int notification_main_column = 2131230873;
      public static final int notification_main_column_container = 2131230874;
      public static final int right_icon = 2131230883;
      public static final int right_side = 2131230884;
      public static final int tag_transition_group = 2131230927;
      public static final int text = 2131230928;
      public static final int text2 = 2131230929;
      public static final int time = 2131230935;
      public static final int title = 2131230936;
   }
}
