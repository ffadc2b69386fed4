// Stand-in for the Log of the maker's other library (com.xm.smallprograminterface), which is not
// served: it hands each line on to android.util.Log.
package com.xm.smallprograminterface

object Log {

    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }
}
