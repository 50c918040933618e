/* Stand-in for Firebase Analytics (no analytics service here); the code only holds a field of it. */
package com.google.firebase.analytics;

public class FirebaseAnalytics {
}
