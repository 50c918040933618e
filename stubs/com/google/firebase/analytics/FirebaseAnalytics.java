package com.google.firebase.analytics;

/** Stand-in for Firebase Analytics (no analytics service here); the code only holds a field of it. */
public class FirebaseAnalytics {
}
