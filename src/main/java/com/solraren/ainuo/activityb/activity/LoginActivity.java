/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.solraren.ainuo.activityb.activity;

public class LoginActivity {
}
