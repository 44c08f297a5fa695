/*
 * Lists int id constants in one nested class, with no methods and no state beyond the constants.
 * Each name it shares with SupportIds.NotificationIds has the same value there. The extra names
 * fall between those values, so the whole list stays in ascending value order. Being compile-time
 * constants, the values are copied into the code that uses them, so changing one here means
 * recompiling that code.
 */
package android.support.transition;

public final class TransitionIds {
   public static final class Ids {
      public static final int action_container = 2131230734;
      public static final int action_divider = 2131230736;
      public static final int action_image = 2131230737;
      public static final int action_text = 2131230743;
      public static final int actions = 2131230744;
      public static final int async = 2131230754;
      public static final int blocking = 2131230757;
      public static final int chronometer = 2131230785;
      public static final int forever = 2131230819;
      /**
       * ghost_view sits right after forever, taking the next value, 2131230820.
       */
      public static final int ghost_view = 2131230820;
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
      public static final int parent_matrix = 2131230877;
      public static final int right_icon = 2131230883;
      public static final int right_side = 2131230884;
      /**
       * save_image_matrix, save_non_transition_alpha and save_scale_type take three consecutive
       * values directly after right_side.
       */
      public static final int save_image_matrix = 2131230885;
      public static final int save_non_transition_alpha = 2131230886;
      public static final int save_scale_type = 2131230887;
      public static final int tag_transition_group = 2131230927;
      public static final int text = 2131230928;
      public static final int text2 = 2131230929;
      public static final int time = 2131230935;
      public static final int title = 2131230936;
      /**
       * The five transition_* ids are consecutive, 2131230942 through 2131230946.
       */
      public static final int transition_current_scene = 2131230942;
      public static final int transition_layout_save = 2131230943;
      public static final int transition_position = 2131230944;
      public static final int transition_scene_layoutid_cache = 2131230945;
      public static final int transition_transform = 2131230946;
   }
}
