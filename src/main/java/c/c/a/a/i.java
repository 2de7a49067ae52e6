/*
 * Holds a fixed table of named int constants, declared in ASCII name order with values that
 * strictly increase down the list, so no two names share a value. Every field is public static
 * final with a literal initializer, which makes each one a compile-time constant that javac copies
 * into any class that refers to it. Editing a value here therefore does not change
 * already-compiled callers until they are rebuilt. The class has no state and no methods of its
 * own and serves only as a namespace for these values.
 */
package c.c.a.a;

public final class i
{
  /**
   * Lowest value in the table. Uppercase letters sort ahead of lowercase ones in ASCII, which is
   * why the Crop and ImageView names come before action0.
   */
  public static final int CropOverlayView = 2131230722;
  public static final int CropProgressBar = 2131230723;
  public static final int ImageView_image = 2131230725;
  public static final int action0 = 2131230733;
  public static final int action_bar = 2131230734;
  public static final int action_bar_activity_content = 2131230735;
  public static final int action_bar_container = 2131230736;
  public static final int action_bar_root = 2131230737;
  public static final int action_bar_spinner = 2131230738;
  public static final int action_bar_subtitle = 2131230739;
  public static final int action_bar_title = 2131230740;
  public static final int action_context_bar = 2131230742;
  public static final int action_divider = 2131230743;
  public static final int action_menu_divider = 2131230745;
  public static final int action_menu_presenter = 2131230746;
  public static final int action_mode_bar = 2131230747;
  public static final int action_mode_bar_stub = 2131230748;
  public static final int action_mode_close_button = 2131230749;
  public static final int activity_chooser_view_content = 2131230753;
  public static final int alertTitle = 2131230765;
  public static final int always = 2131230767;
  public static final int beginning = 2131230776;
  public static final int buttonPanel = 2131230898;
  public static final int cancel_action = 2131230909;
  public static final int center = 2131230915;
  public static final int centerCrop = 2131230916;
  public static final int centerInside = 2131230917;
  public static final int checkbox = 2131230925;
  public static final int chronometer = 2131230927;
  public static final int collapseActionView = 2131230930;
  public static final int contentPanel = 2131230944;
  public static final int cropImageView = 2131230949;
  /**
   * These three names take consecutive values, 2131230950 to 2131230952, so a value v is one of
   * them exactly when v minus crop_image_menu_crop is 0, 1 or 2.
   */
  public static final int crop_image_menu_crop = 2131230950;
  public static final int crop_image_menu_rotate_left = 2131230951;
  public static final int crop_image_menu_rotate_right = 2131230952;
  public static final int custom = 2131230953;
  public static final int customPanel = 2131230954;
  public static final int decor_content_parent = 2131230957;
  public static final int default_activity_button = 2131230958;
  public static final int disableHome = 2131230969;
  public static final int edit_query = 2131230988;
  public static final int end = 2131231002;
  public static final int end_padder = 2131231003;
  public static final int expand_activities_button = 2131231007;
  public static final int expanded_menu = 2131231008;
  public static final int fitCenter = 2131231017;
  public static final int home = 2131231036;
  public static final int homeAsUp = 2131231037;
  public static final int icon = 2131231052;
  public static final int ifRoom = 2131231055;
  public static final int image = 2131231056;
  public static final int info = 2131231132;
  /**
   * The step from info at 2131231132 to line1 at 2131231372 is 240, the widest jump between
   * neighbouring values in this table.
   */
  public static final int line1 = 2131231372;
  public static final int line3 = 2131231373;
  public static final int listMode = 2131231376;
  public static final int list_item = 2131231380;
  public static final int media_actions = 2131231401;
  public static final int middle = 2131231404;
  public static final int multiply = 2131231409;
  public static final int never = 2131231412;
  public static final int none = 2131231414;
  public static final int normal = 2131231415;
  public static final int off = 2131231420;
  public static final int on = 2131231421;
  public static final int onTouch = 2131231422;
  public static final int oval = 2131231426;
  public static final int parentPanel = 2131231435;
  public static final int progress_circular = 2131231457;
  public static final int progress_horizontal = 2131231459;
  public static final int radio = 2131231460;
  public static final int rectangle = 2131231465;
  public static final int screen = 2131231491;
  public static final int scrollIndicatorDown = 2131231493;
  public static final int scrollIndicatorUp = 2131231494;
  public static final int scrollView = 2131231495;
  /**
   * The search_ names lie between 2131231500 and 2131231512, and search_button through
   * search_plate form a run of six consecutive values, 2131231503 to 2131231508.
   */
  public static final int search_badge = 2131231500;
  public static final int search_bar = 2131231501;
  public static final int search_button = 2131231503;
  public static final int search_close_btn = 2131231504;
  public static final int search_edit_frame = 2131231505;
  public static final int search_go_btn = 2131231506;
  public static final int search_mag_icon = 2131231507;
  public static final int search_plate = 2131231508;
  public static final int search_src_text = 2131231511;
  public static final int search_voice_btn = 2131231512;
  public static final int select_dialog_listview = 2131231513;
  public static final int shortcut = 2131231517;
  public static final int showCustom = 2131231518;
  public static final int showHome = 2131231519;
  public static final int showTitle = 2131231520;
  public static final int spacer = 2131231546;
  public static final int split_action_bar = 2131231550;
  /**
   * src_atop, src_in and src_over are three consecutive values, 2131231554 to 2131231556.
   */
  public static final int src_atop = 2131231554;
  public static final int src_in = 2131231555;
  public static final int src_over = 2131231556;
  public static final int status_bar_latest_event_content = 2131231561;
  public static final int submit_area = 2131231564;
  public static final int tabMode = 2131231565;
  /**
   * Because '2' sorts before 'S' in ASCII, text2 comes before textSpacerNoButtons, and all three
   * names take consecutive values.
   */
  public static final int text = 2131231572;
  public static final int text2 = 2131231573;
  public static final int textSpacerNoButtons = 2131231574;
  public static final int time = 2131231585;
  public static final int title = 2131231586;
  public static final int title_template = 2131231588;
  public static final int topPanel = 2131231590;
  /**
   * This value follows topPanel at 2131231590 by a step of 234.
   */
  public static final int up = 2131231824;
  public static final int useLogo = 2131231825;
  public static final int withText = 2131231872;
  /**
   * Highest value. Since the list ascends, every constant here lies between CropOverlayView at
   * 2131230722 and this value at 2131231873, a span of 1151.
   */
  public static final int wrap_content = 2131231873;
}
