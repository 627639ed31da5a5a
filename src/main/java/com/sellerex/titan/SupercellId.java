/*
 * Java side of an account and social bridge to native code. The methods implemented in Java either
 * do nothing or return a fixed value; the rest are native. Each call that would open a window
 * (chat, window, reopen, invite to play, public profile) instead posts a runnable to the GameApp
 * UI thread. That runnable immediately calls windowDidDismiss, so native code sees every open
 * followed by a dismiss. objPtr holds a long handle that is set through setObjPtr and cleared by
 * close.
 */
package com.sellerex.titan;

import android.app.Activity;

import com.sellerex.id.IdAccount;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdLoginDetails;
import com.sellerex.id.IdPendingRegistration;

import model.ConnectedGame;
import model.Friend;
import model.IngameFriend;
import model.Presence;
import model.Purchase;
import model.ShopItem;
import model.ShopOffer;

public class SupercellId {

    public void preload() {}
    public void init(boolean _b) {}
    
    /**
     * Always returns false.
     */
    public boolean requestBackgroundTimeout() { return false; }
    public void setOnline(boolean _online) {}
    public void setNotificationsAllowed(boolean _notificationsAllowed) {}
    /**
     * Returns the same literal on every call.
     */
    public String getVersionString() { return "dummy"; }
    public void requestConnectedGames() {}
    public void requestProfileInfo() {}
    
    public void createFriendRequest(String _parameter, String _offline_id) {}
    /**
     * No chat is shown. windowDidDismiss is posted to the UI thread, so it runs after this call
     * returns, not inside it.
     */
    public void openChat(String _userId) {
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowDidDismiss();
            }
        });
    }
    
    public void handleNotification(String _notificationPayload) {}
    
    /**
     * Follows the same pattern as openChat; the window id and parameter are not used.
     */
    public void openWindow(String _windowId, String _parameter) {
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowDidDismiss();
            }
        });
    }
    
    /**
     * Reopening also only reports a dismiss through the UI thread.
     */
    public void reopenWindow(String _windowId, String _parameter) {
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowDidDismiss();
            }
        });
    }
    
    public void closeWindow() {}
    
    /**
     * Reports an immediate dismiss like openWindow; the user id and room data are not used.
     */
    public void openInviteToPlay(String _userId, String _roomData) {
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowDidDismiss();
            }
        });
    }
    
    /**
     * Reports an immediate dismiss; neither argument is read.
     */
    public void openPublicProfile(String parameter, String badgetype) {
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowDidDismiss();
            }
        });
    }
    
    public void claimShopItem(String _shopItemId) {}
    public void completeClaimShopItem(String _shopItemId) {}
    public void accountAlreadyBound() {}
    public void accountBindingFailed() {}
    public void accountBound(String _b) {}
    public void showErrorPopup(String _message) {}
    
    public static SupercellId getInstance() {
        return null;
    }
    
    /**
     * Opaque long handle. It is 0 after construction until setObjPtr is called, and becomes 0
     * again once close's runnable runs.
     */
    public long objPtr;
    
    public SupercellId() {
        objPtr = 0;
    }
    
    public void setObjPtr(long objPtr) {
        this.objPtr = objPtr;
    }
    public long getObjPtr() {
        return objPtr;
    }
    
    // -------------------------------------------------------------------
    
    public void close() {
        // The reset is posted to the UI thread, so getObjPtr can still return the old value until
        // that runnable has run.
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                objPtr = 0;
            }
        });
    }
    
    /**
     * The GameApp instance is returned as the activity to present on.
     */
    public Activity presentingActivity() {
        return GameApp.getInstance();
    }
    
    // -------------------------------------------------------------------
    
    public native void bindAccount(String _accountType, String _userId, String _sessionToken, boolean _force);
    
    // -------------------------------------------------------------------
    
    public native void setTutorialComplete();
    
    /**
     * Native methods are implemented outside Java. The group from here up to the avatar request
     * consists of queries and commands that Java code sends into the native layer.
     */
    public native IdConfiguration getConfig();
    public native IdAccount getCurrentAccount();
    public native IdAccount[] getAccounts();
    
    public native boolean isTutorialComplete();
    public native boolean isWindowOpen();
    
    public native void loadAccount(String _accountType, String _userId, boolean _doWebLogin);
    
    public native void logOut();
    
    public native void forgetAccount(String _accountType, String _userId);
    
    public native void backgroundTimeout();
    
    // -------------------------------------------------------------------
    
    public native boolean isIngameFriendsEnabled();
    public native boolean isPersonalisedOffersEnabled();
    
    public native void openSelfHelpPortal();
    public native boolean isSelfHelpPortalAvailable();
    
    public native IngameFriend[] getIngameFriends();
    
    // -------------------------------------------------------------------
    
    public native void setPendingLoginWithEmail(String _userId, boolean _create);
    public native void setPendingRegistrationWithEmail(String _userId, boolean _create);
    
    public native IdLoginDetails getPendingLogin();
    public native IdPendingRegistration getPendingRegistration();
    
    public native void clearPendingLogin();
    public native void clearPendingRegistration();
    
    // -------------------------------------------------------------------
    
    public native void setProfile(String _playerName, String _avatarString, int _badgeId);
    
    /**
     * Does nothing with the avatar string in Java.
     */
    public void requestImageDataForAvatarString(String _avatarString) {}
    
    // -------------------------------------------------------------------
    
    public native void avatarImageData(byte[] _imageData, int _width, int _height, int _scale, String _avatarString); // callback
    
    /**
     * The methods marked as callbacks carry results into native code: presences, friends, invites,
     * profile failures and connected games.
     */
    public native void resetPresences(Presence[] _presencesJSONList); // callback
    public native void updatePresences(Presence[] _presencesJSONList); // callback
    
    public native void friends( Friend[] _friendsJSONList); // callback
    public native void friendsChanged(Friend[] _friendsJSONList); // callback
    
    public native void invitedToPlay(String[] _friendsJSONList, String[] _roomData); // callback
    public native void inviteToPlayRejected(String _friendId, String _rejectReason); // callback
    public native void inviteToPlayFailed(String[] _friendsJSONList, String[] _roomData); // callback
    
    public native void profileInfoFailed(); // callback
    
    public native void connectedGames(ConnectedGame[] _connectedGamesJSONList); // callback
    public native void connectedGamesFailed(); // callback
    
    /**
     * These deliver the outcome of claimShopItem and completeClaimShopItem, both of which do
     * nothing on the Java side.
     */
    public native void claimShopItemResult(String item, String result, String errorCode);

    public native void completeClaimShopItemResult(String item, String errorCode);
    
    /**
     * Returns the native layer's answer on whether it handled the link.
     */
    public native boolean consumeLink(String link);
    
    public native void purchasesReceivedNotification(Purchase[] purchases);
    
    public native void setShopItems(Purchase[] purchases, ShopItem[] items, ShopOffer[] offers);
    
    /**
     * Every window-opening method above reaches this through a posted runnable.
     */
    public native void windowDidDismiss();
    public native void setNotificationBadge(boolean _show, int _number);
    
}
