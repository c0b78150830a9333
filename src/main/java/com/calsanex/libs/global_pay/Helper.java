/*
 * Bridges app code to Google Play billing and to Google sign-in backed by Firebase. The payment
 * methods forward their arguments unchanged to the GooglePay singleton. The sign-in half keeps its
 * state in static fields, so calls must come in order: googleInit builds the sign-in client and
 * FirebaseAuth, then googleSigin stores the pending callback and activity and opens the sign-in
 * screen. The host activity must pass its result through googleOnActivityResult, whose ID token is
 * exchanged for a Firebase user. updateUserInfo then answers the pending callback with that user's
 * uid.
 */
package com.calsanex.libs.global_pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import wendu.dsbridge.CompletionHandler;

public class Helper {
    /**
     * Holder for a lost-order callback; this class only stores it, via registerLostOrderHandler,
     * and never calls it itself.
     */
    public static CompletionHandler<String> orderlostHandler;

    public static void init(Activity activity){
        GooglePay.getInstance().init(activity);
    }

    public static void registerLostOrderHandler(CompletionHandler<String> call) {
        orderlostHandler=call;

    }
    public static void pay(Activity activity,String orderId,CompletionHandler<String> call){
        GooglePay.getInstance().launchBillingFlow(activity,orderId,call);
    }

    public static void pay(Activity activity, String orderId,int orderType, CompletionHandler<String> call) {
        GooglePay.getInstance().launchBillingFlow(activity,orderId,orderType,call);

    }

    public static void subscribe(Activity activity, String orderId,String planId, CompletionHandler<String> call) {
        GooglePay.getInstance().subscribe(activity,orderId,planId,call);
    }
    public static void notificationLostOrderCheckOver(){
        GooglePay.getInstance().notificationLostOrderCheckOver();
    }
    public static void getGoodsInfo(ArrayList<String> inAppSkuInfo,CompletionHandler<String> call){
        GooglePay.getInstance().getGoodsInfo(inAppSkuInfo,call);
    }

    /////////////////google login////////////////////////////////
    private static GoogleSignInClient mGoogleSignInClient;
    private static FirebaseAuth mAuth;
    private static CompletionHandler<String> signInCall;
    private static WeakReference<Activity> activityWeakReference;
    static final String TAG = "PAY&firebase";
    private static FirebaseUser firebaseUser;
    /**
     * The ID token requested here is what onActivityResult later hands to firebaseAuthWithGoogle,
     * so it must be requested for the exchange with Firebase to work.
     */
    public static void googleInit(Activity activity, String web_client_id) {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(web_client_id)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mAuth = FirebaseAuth.getInstance();
    }

    public static void initFireBase() {

    }

    public static void googleSigin(Activity activity, CompletionHandler<String> call) {

        // The callback and activity go into statics so the later, separate onActivityResult call
        // can reach them; a second call before completion replaces the earlier callback, which is
        // then never answered.
        signInCall = call;
        activityWeakReference = new WeakReference<>(activity);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The request code must equal the one checked in onActivityResult, or the result is
        // ignored.
        int RC_SIGN_IN = 99999;
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void googleOnActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public static void googleOnStart() {
        onStart();
    }

    /**
     * Always records the user, even null, but completes the pending call only for a signed-in user
     * and then clears it so it is answered once; e.g. onStart with no user leaves the call waiting
     * for the Firebase sign-in result.
     */
    public static void updateUserInfo(FirebaseUser currentUser) {
        firebaseUser = currentUser;
        // a pending sign-in call is only answered once a user is signed in
        if (signInCall != null && currentUser != null) {
            signInCall.complete(currentUser.getUid());
            signInCall = null;
        }
    }

    public static void firebaseAuthWithGoogle(String idToken) {
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activityWeakReference.get(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUserInfo(user);
                            Log.d(TAG, "onComplete: " + user);
                        } else {
                            // On failure the pending sign-in call is not completed and stays set.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        int RC_SIGN_IN = 99999;
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    public static void onStart() {
        // Lets a user already signed in to Firebase answer a pending sign-in call without the
        // sign-in screen; needs googleInit first, since mAuth is set only there.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Log.d(TAG, "onStart: " + currentUser);
        updateUserInfo(currentUser);
    }

}
