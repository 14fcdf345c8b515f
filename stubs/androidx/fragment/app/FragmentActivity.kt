// Stand-in for androidx.fragment's FragmentActivity, served only as an AAR with 19 more: the code calls only Activity's members.
package androidx.fragment.app

open class FragmentActivity : android.app.Activity()
