/*
 * An open AppCompatActivity with no members of its own, kept for subclassing.
 */
package a.jck.sparr.crashreport

import android.support.v7.app.AppCompatActivity

open class ReportingActivity : AppCompatActivity()
