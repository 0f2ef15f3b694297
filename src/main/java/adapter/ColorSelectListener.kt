package adapter

/** Receives the option picked in a [ColorAdapter]: a colour "#rrggbb", a font name, or a pattern's background. */
interface ColorSelectListener {
    fun onItemSelected(item: String)
}
