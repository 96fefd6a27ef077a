package app.kf.crypto

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.multi.type.rcd.App
import com.multi.type.rcd.entity.TxtContentModel
import com.multi.type.rcd.util.SpanUtils

/**
 * Parsing, caching, and rendering of speaker-labeled transcript text.
 *
 * Two input formats are accepted:
 *
 *  1. A JSON list of [TxtContentModel] objects.
 *
 *  2. Line-based text, one line per utterance of the form
 *     `[start,end,speakerIndex] content`.
 *
 * The most recently parsed list is cached.
 */
object SpeakerTextFormatter {

    /**
     * Palette indexed by speaker type; speakers outside its range render in black.
     */
    val speakerColors: Array<Int> = arrayOf(
        Color.parseColor("#58C9B9"),
        Color.parseColor("#F17F42"),
        Color.parseColor("#30A9DE"),
        Color.parseColor("#A593E0"),
        Color.parseColor("#EE7785"),
        Color.parseColor("#9055A2"),
        Color.parseColor("#EFDC05"),
        Color.parseColor("#D499B9"),
        Color.parseColor("#CE6D39"),
        Color.parseColor("#6AAFE6"),
        Color.parseColor("#CFAA9E"),
        Color.parseColor("#548687"),
        Color.parseColor("#3AC569"),
        Color.parseColor("#56445D"),
        Color.parseColor("#49010F"),
        Color.parseColor("#D81159"),
        Color.parseColor("#55967E"),
        Color.parseColor("#C65146"),
        Color.parseColor("#6C49B8"),
        Color.parseColor("#566270")
    )

    private var cachedModels: ArrayList<TxtContentModel> = ArrayList()

    /**
     * This returns the live list, not a copy, so changes made by callers show up in the cache.
     */
    fun getCachedModels(): ArrayList<TxtContentModel> = cachedModels

    /**
     * Returns the plain text of [getShowTextSpannable].
     */
    fun buildDisplayText(txtContent: String, isJson: Boolean): String {
        // Building the spannable parses the input and so also replaces the cached models.
        return getShowTextSpannable(txtContent, isJson).toString()
    }

    /**
     * Parses line-based transcript text into models.
     * Lines without a `[...]` prefix become plain content.
     */
    fun parseTranscript(text: String): ArrayList<TxtContentModel> {
        val list: ArrayList<TxtContentModel> = ArrayList()
        val lines = text.split("\n")
        for (str in lines) {
            val index = str.indexOf("]")
            // A line starting with "]" has index 0 and is kept as plain content, not parsed as a
            // prefix.
            if (index > 0) {
                // Text before the first "]" is split on commas, e.g. "[0,1200,2] hi" gives times
                // ["0","1200","2"] and content " hi" with its leading space kept.
                val times = str.substring(0, index).replace("[", "", false).split(",")
                if (times.isNotEmpty()) {
                    try {
                        val content = str.substring(index + 1)
                        // A prefix with nothing after "]" yields no model, so timing-only lines
                        // are dropped.
                        if (!TextUtils.isEmpty(content)) {
                            val model = TxtContentModel()
                            model.timeStart = times[0]
                            if (times.size >= 2) {
                                model.timeEnd = times[1]
                            }
                            model.content = content
                            if (times.size >= 3) {
                                // Speaker index is zero-based; shift up for display.
                                val index = times[2].toInt()
                                val displayIndex = index + 1
                                model.spokesman = "发言人$displayIndex"
                                model.spokesmanType = index
                            }
                            list.add(model)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                if (!TextUtils.isEmpty(str)) {
                    val model = TxtContentModel()
                    model.content = str
                    list.add(model)
                }
            }
        }

        // This replaces the cache even when the list is empty, so a blank input clears what an
        // earlier parse stored.
        this.cachedModels = list
        return list
    }

    /**
     * Build a file path from a storage object key.
     */
    fun buildStoragePath(
        objectKey: String,
        suffix: String = "",
        loadShare: Boolean = false,
        customName: String = ""
    ): String {
        if (TextUtils.isEmpty(objectKey)) return ""
        var filePath = ""
        var fileName = suffix
        // Keys that already end in ".txt" get no extra suffix in any of the branches below.
        if (objectKey.endsWith(".txt")) {
            fileName = ""
        }
        if (loadShare) {
            val basePath = App.instance.getBasePath()
            // The name after the key's last "/" (the whole key when it has none), with a "/" before it.
            val filename = "/" + objectKey.substringAfterLast("/")
            // The share branch is checked first, so it wins even when suffix is ".txt".
            filePath = "$basePath$filename" + "_share" + fileName
        } else if (TextUtils.equals(".txt", suffix)) {
            val basePath = App.instance.getTxtBasePath()
            val filename = "/" + objectKey.substringAfterLast("/")
            filePath = "$basePath$filename" + fileName
        } else {
            // customName replaces only the file name, and a "/" is added so it joins basePath the
            // same way the slice taken from the key does.
            val filename = if (TextUtils.isEmpty(customName)) {
                "/" + objectKey.substringAfterLast("/")
            } else {
                "/" + customName
            }
            val basePath = App.instance.getBasePath()
            filePath = "$basePath$filename$suffix"
        }
        return filePath
    }

    /**
     * Build the spannable from a parsed list of transcript lines.
     * Each speaker's label is rendered in a color drawn from [speakerColors].
     */
    fun buildSpannable(list: List<TxtContentModel>): SpannableStringBuilder {
        val spanUtils = SpanUtils()
        for (model in list) {
            var content = model.content
            if (!TextUtils.isEmpty(model.spokesman)) {
                var color = Color.parseColor("#000000")
                // Speakers with no type set or a type of 20 or more fall back to black instead of
                // going out of bounds.
                if (model.spokesmanType >= 0 && model.spokesmanType < speakerColors.size) {
                    color = speakerColors[model.spokesmanType]
                }
                // Models without a speaker, such as plain lines, get no label and render as
                // content only.
                spanUtils.append(model.spokesman + ":\n")
                // The color applies to the label just appended, and the content that follows keeps
                // the default color.
                spanUtils.setForegroundColor(color)
            }
            spanUtils.append(content)
            spanUtils.appendLine()
        }
        return spanUtils.build()
    }

    /**
     * Get styled spannable text from JSON or line-based transcript text.
     * Parsing caches the model list.
     */
    fun getShowTextSpannable(content: String, isJson: Boolean): SpannableStringBuilder {
        val list = if (isJson) {
            parseContent(content)
        } else {
            parseTranscript(content)
        }
        return buildSpannable(list)
    }

    /**
     * Parses a JSON list of models, falling back to line-based parsing.
     */
    fun parseContent(recognizeContent: String): ArrayList<TxtContentModel> {
        return try {
            val models: ArrayList<TxtContentModel> = Gson().fromJson(
                recognizeContent,
                object : TypeToken<List<TxtContentModel>>() {}.type
            )
            // Gson returns null for empty or whitespace-only input without throwing, so that null
            // goes into the cache and is returned to callers.
            cachedModels = models
            models
        } catch (e: Exception) {
            // Any JSON failure, such as plain line text, falls back here, and that path also
            // writes the cache.
            parseTranscript(recognizeContent)
        }
    }

    /**
     * Serialize a list of transcript model objects to JSON.
     */
    fun toJson(list: List<TxtContentModel>): String = Gson().toJson(list)

    /**
     * Wraps plain content as a single-model JSON list.
     */
    fun wrapContentAsJson(content: String): String {
        val model = TxtContentModel()
        model.content = content
        model.timeStart = ""
        model.timeEnd = ""
        return toJson(arrayOf(model).asList())
    }

    /**
     * Converts line-based recognition text to a JSON list of models.
     */
    fun transcriptToJson(recognizeContent: String): String {
        val list = parseTranscript(recognizeContent)
        return Gson().toJson(list)
    }
}
