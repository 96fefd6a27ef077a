// Stand-in for UpdateAppUtils' UpdateConfig (model.UpdateConfig): options of the update dialog.
package model

class UpdateConfig {
    /** A forced update offers no way to skip it. */
    var force: Boolean = false

    /** Show the dialog on every check. This stand-in remembers no skipped version, so it always does. */
    var alwaysShow: Boolean = true
}
