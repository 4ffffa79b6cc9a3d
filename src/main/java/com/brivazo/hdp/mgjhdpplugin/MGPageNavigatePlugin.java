/*
 * Handles the page navigation-bar actions sent from JavaScript through Cordova and turns each one
 * into a container-delegate action or a drop-down menu dialog. execute() picks a handler by action
 * name and hands anything it does not finish to PageNavigatePlugin. Most handlers post their work
 * to the UI thread and return true at once, so a callback, when one is sent, comes later from that
 * thread. The drop-down dialog is built by setDropMenu or setDropMenuItems and shown by
 * showDropMenu, so one of those must run first. ContactViews made for "im" icons are tracked and
 * destroyed when replaced or in onDestroy.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brivazo.base.view.ContactView;
import com.brivazo.hdp.mgjhdpplugin.navigation.IconInfo;
import com.brivazo.hdp.mgjhdpplugin.navigation.R;
import com.brivazo.hdp.mgjhdpplugin.navigation.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多的页面navigation表现，均可以定制
 */
public class MGPageNavigatePlugin extends PageNavigatePlugin {
    /**
     * Built by setDropMenu or setDropMenuItems, each replacing the earlier dialog; showDropMenu
     * needs it to be non-null.
     */
    protected SelectDialog selectDialog = null;
    /**
     * Holds the ContactView created last by setNavigationBarRightIcons.
     */
    private ContactView mContactView = null;
    /**
     * Every ContactView from the latest setNavigationBarRightIcons call that made one; these are
     * destroyed when the next such call builds its first view, and again in onDestroy.
     */
    private final List<ContactView> mContactViews = new ArrayList<ContactView>();

    /**
     * Returns false at once for a finishing activity, so no handler touches a closing UI. A
     * matched handler returns true right after posting its work, before that work runs.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        if (cordova.getActivity().isFinishing()) {
            return false;
        }

        Intent intent = new Intent();

        if (action.equals("setCenterItemTitle")) {
            return setTitle(args, intent);
        } else if (action.equals("setRightTitle")) {
            return setRightTitle(args, intent);
        } else if (action.equals("setRightIcon")) {
            return setRightIcon(args);
        } else if (action.equals("setLeftTitle")) {
        } else if (action.equals("setLeftIcon")) {
            return setLeftIcon(args);
        } else if (action.equals("setBackground")) {
            return setNavBackground(args);
        } else if (action.equals("setDropMenu")) {
            return setDropMenu(args);
        } else if (action.equals("setDropMenuItems")) {
            return setDropMenuItems(args, callbackContext);
        } else if (action.equals("showDropMenu")) {
            // With no dialog built yet, this branch, like the empty "setLeftTitle" branch, falls
            // through to the parent's execute.
            if (selectDialog != null) return showDropMenu(callbackContext);
        } else if (action.equals("setNavigationBarRightIcons")) {
            return setNavigationBarRightIcons(args, callbackContext);
        } else if (action.equals("showCart")) {
            return this.showCart(callbackContext);
        } else if (action.equals("addNew4Cart")) {
            return this.addNew4Cart(callbackContext);
        } else if (action.equals("showBackHomeButton")) {
            return this.showBackHomeButton(callbackContext);
        }

        // Action names not matched above, and the two branches that return nothing, are offered to
        // PageNavigatePlugin; false tells Cordova the action is unknown.
        if(super.execute(action, args, callbackContext)){
            return true;
        }

        return false;
    }

    /**
     * Argument 0 is the title and argument 1 the title color; either may be missing. If reading
     * argument 0 throws, the color step is skipped.
     */
    @Override
    protected boolean setTitle(final JSONArray args, Intent intent) {
        cordova.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (args.length() > 0 && cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("setTitle", null, args.getString(0));
                    }
                    if (args.length() > 1 && cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("setNavTitleColor", null, args.getString(1));
                    }
                } catch (JSONException e) { }
            }
        });
        return true;
    }

    /**
     * Nothing is posted when args is empty; argument 1, when present, sets the text color.
     */
    @Override
    protected boolean setRightTitle(final JSONArray args, Intent intent) {
        if (args.length() > 0) {
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (cordova.getContainerDelegate() != null) {
                            cordova.getContainerDelegate().performAction("setNavRightTitleText", null, args.getString(0));
                        }
                        if (args.length() > 1 && cordova.getContainerDelegate() != null) {
                            cordova.getContainerDelegate().performAction("setNavRightTitleColor", null, args.getString(1));
                        }
                    } catch (JSONException e) { }
                }
            });
        }
        return true;
    }

    protected boolean setRightIcon(final JSONArray args) {
        if (args.length() > 0) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String iconName = args.getString(0);
                        if (iconName != null && iconName.startsWith("http")) {
                            if (cordova.getContainerDelegate() != null) {
                                cordova.getContainerDelegate().performAction("setNavRightBtnCustomIcon", null, iconName);
                            }
                        }
                        else {
                            if (cordova.getContainerDelegate() != null) {
                                cordova.getContainerDelegate().performAction("setNavRightBtnIcon", null, iconName);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }
        return true;
    }

    /**
     * Sends argument 0 as the back-button icon; an empty args does nothing.
     */
    public boolean setLeftIcon(final JSONArray args) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (args.length() > 0 && cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("setNavBackBtnIcon", null, args.getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Argument 0 sets the background color and argument 1 its alpha, both passed on as strings.
     */
    public boolean setNavBackground(final JSONArray args) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (args.length() > 0 && cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("setNavLyBgColor", null, args.getString(0));
                    }
                    if(args.length() > 1 && cordova.getContainerDelegate() != null){
                        cordova.getContainerDelegate().performAction("setNavLyBgAlpha", null, args.getString(1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Builds the drop-down menu from a single JSONObject; with any other argument count the
     * current dialog is kept.
     */
    public boolean setDropMenu(final JSONArray args) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (args.length() == 1) {
                        JSONObject selectInfo = args.getJSONObject(0);
                        selectDialog = new SelectDialog(cordova.getActivity(), R.style.dialog, selectInfo, cordova);
                        Window win = selectDialog.getWindow();
                        WindowManager.LayoutParams params = win.getAttributes();
                        // Anchors the dialog to the top-right corner; params.x and params.y below
                        // then measure inward from that corner, 8dp from the right and 45dp from
                        // the top.
                        win.setGravity(Gravity.TOP | Gravity.RIGHT);
                        win.setWindowAnimations(R.style.hdp_menu_animstyle);  //添加动画
                        params.y = MGPageNavigatePlugin.this.dp2px(45);
                        params.x = MGPageNavigatePlugin.this.dp2px(8);
                        win.setAttributes(params);
                        selectDialog.setCanceledOnTouchOutside(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Same as setDropMenu, but the menu is built from a JSONArray of items and the caller gets a
     * callback. With an argument count other than one, nothing is built and no callback is sent.
     */
    public boolean setDropMenuItems(final JSONArray args, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (args.length() == 1) {
                        JSONArray selectItems = args.getJSONArray(0);
                        selectDialog = new SelectDialog(cordova.getActivity(), R.style.dialog,selectItems, cordova);
                        Window win = selectDialog.getWindow();
                        WindowManager.LayoutParams params = win.getAttributes();
                        win.setGravity(Gravity.TOP | Gravity.RIGHT);
                        win.setWindowAnimations(R.style.hdp_menu_animstyle);  //添加动画
                        params.y = MGPageNavigatePlugin.this.dp2px(45);
                        params.x = MGPageNavigatePlugin.this.dp2px(8);
                        win.setAttributes(params);
                        selectDialog.setCanceledOnTouchOutside(true);
                        // Success is reported only after the dialog is fully set up, so a
                        // following showDropMenu finds it ready.
                        MGPageNavigatePlugin.this.sendCallbackContextSuccess(callbackContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MGPageNavigatePlugin.this.sendCallbackContextError(callbackContext);

                }
            }
        });
        return true;
    }

    /**
     * Relies on execute having checked selectDialog for null; this method does not check it again.
     */
    public boolean showDropMenu(final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectDialog.show();
                MGPageNavigatePlugin.this.sendCallbackContextSuccess(callbackContext);
            }
        });
        return true;
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel. Example: 45dp
     * at density 1.5 gives 45 × 1.5 + 0.5 = 68.0, so 68px; at density 2.0 it gives 90.5, so 90px.
     * With no activity the dp value is returned unchanged.
     */
    public int dp2px(int dp) {
        Activity activity = cordova.getActivity();
        if (activity != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            return (int)(dp * dm.density + 0.5);
        } else {
            return dp;
        }
    }

    /**
     * Parses argument 0 as a JSON array of IconInfo with Gson and turns it into a list of maps for
     * the delegate. A "view" item whose value is "im" becomes a ContactView object under "value".
     * Other "view" items are dropped. Every non-"view" item is copied as name, type, value and
     * color. Example: [{type:"view",value:"im"},{type:"view",value:"x"},{type:"icon",…}] gives two
     * entries, the ContactView one and the icon one.
     */
    public boolean setNavigationBarRightIcons(final JSONArray args, final CallbackContext callbackContext){
          cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(args.length() > 0){
                        List<Map<String, Object>> navItems;
                        try {
                            Gson gson = new Gson();
                            IconInfo[] navInfos = gson.fromJson(args.getString(0), IconInfo[].class);
                            // Gson gives null here for input such as the JSON literal null; the
                            // method stops before any delegate call or callback.
                            if(navInfos == null) return;
                            navItems = new ArrayList<Map<String, Object>> ();
                            // Makes the earlier views get destroyed only once per call, and only
                            // if this call creates at least one ContactView; a call with no "im"
                            // items leaves the earlier views tracked.
                            boolean replaced = false;
                            for (int i = 0; i < navInfos.length; i++) {
                                // Matching is case-sensitive on type and value; an item whose type
                                // is null goes to the copy branch below.
                                if (navInfos[i].type != null && navInfos[i].type.equals("view")) {
                                    if (navInfos[i].value != null && navInfos[i].value.equals("im")) {
                                        Map<String, Object> tmp = new HashMap<String, Object>();
                                        tmp.put("name", navInfos[i].name);
                                        tmp.put("type", navInfos[i].type);
                                        ContactView buttonView = null;
                                        //color：white”或“grey”
                                        if (navInfos[i].color != null && navInfos[i].color.equals("white")) {
                                            // Only "white" selects mode 1; "grey", a null color
                                            // and any other string all select mode 2.
                                            buttonView = new ContactView(cordova.getActivity(), 1);
                                        } else if (navInfos[i].color != null && navInfos[i].color.equals("grey")) {
                                            buttonView = new ContactView(cordova.getActivity(), 2);
                                        } else {
                                            buttonView = new ContactView(cordova.getActivity(), 2);
                                        }
                                        tmp.put("value", buttonView);
                                        // Views from an earlier call are destroyed when the
                                        // first new one is made. All views of this call are
                                        // tracked so onDestroy can release them.
                                        if (!replaced) {
                                            for (ContactView oldView : mContactViews) {
                                                oldView.destroy();
                                            }
                                            mContactViews.clear();
                                            replaced = true;
                                        }
                                        mContactViews.add(buttonView);
                                        mContactView = buttonView;
                                        navItems.add(tmp);
                                    }
                                } else {
                                    // The map keeps the item's fields exactly as parsed, nulls
                                    // included.
                                    Map<String, Object> tmp = new HashMap<String, Object>();
                                    tmp.put("name", navInfos[i].name);
                                    tmp.put("type", navInfos[i].type);
                                    tmp.put("value", navInfos[i].value);
                                    tmp.put("color", navInfos[i].color);
                                    navItems.add(tmp);
                                }
                            }
                            // Success is reported even when there is no delegate and nothing is
                            // shown.
                            if (cordova.getContainerDelegate() != null) {
                                cordova.getContainerDelegate().performActionWithObject("setNavigationBarRightIcons", null, navItems);
                            }
                            MGPageNavigatePlugin.this.sendCallbackContextSuccess(callbackContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MGPageNavigatePlugin.this.sendCallbackContextError(callbackContext);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            MGPageNavigatePlugin.this.sendCallbackContextError(callbackContext);
                        }
                    }
                }
          });
        return true;
    }

    /**
     * 显示购物车
     * @param callbackContext
     */
    protected boolean showCart(final CallbackContext callbackContext){
       // Any exception thrown while asking the delegate is reported to the caller as an error.
       cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
           public void run() {
                try {
                    if (cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("showCart", null);
                    }
                    MGPageNavigatePlugin.this.sendCallbackContextSuccess(callbackContext);
               } catch (Exception e) {
                   e.printStackTrace();
                    MGPageNavigatePlugin.this.sendCallbackContextError(callbackContext);
               }
           }
       });

       return true;
    }

    /**
     * 通知购物车有新加入的商品
     * @param callbackContext
     */
    protected boolean addNew4Cart(final CallbackContext callbackContext){
      // Same pattern as showCart: a missing delegate still counts as success, and a thrown
      // exception becomes an error callback.
      cordova.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
              try {
                  if (cordova.getContainerDelegate() != null) {
                      cordova.getContainerDelegate().performAction("addNew4Cart", null);
                  }
                  MGPageNavigatePlugin.this.sendCallbackContextSuccess(callbackContext);
              } catch (Exception e) {
                  e.printStackTrace();
                  MGPageNavigatePlugin.this.sendCallbackContextError(callbackContext);
              }
          }
      });

      return true;
    }

    /**
     * 显示返回首页按钮
     * @param callbackContext
     */
    protected boolean showBackHomeButton(final CallbackContext callbackContext){
      // Same pattern as showCart, sending the "showBackHomeButton" action with no arguments.
      cordova.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
              try {
                  if (cordova.getContainerDelegate() != null) {
                      cordova.getContainerDelegate().performAction("showBackHomeButton", null);
                  }
                  MGPageNavigatePlugin.this.sendCallbackContextSuccess(callbackContext);
              } catch (Exception e) {
                  e.printStackTrace();
                  MGPageNavigatePlugin.this.sendCallbackContextError(callbackContext);
              }
          }
      });

      return true;
    }


    @Override
    public void onDestroy() {
        // Releases the tracked ContactViews before the parent plugin tears down.
        for (ContactView view : mContactViews) {
            view.destroy();
        }
        super.onDestroy();
    }

}
