/*
 * Connects a WebView's page-level requests to native Android UI: it updates the progress bar,
 * answers geolocation prompts, opens file and camera pickers, and shows JavaScript dialogs. For a
 * file input, onShowFileChooser turns the page's accept types into a lowercase list. If that list
 * allows images, any type, or has an empty entry, it offers the camera, asking for the camera
 * permission first when needed. Otherwise it opens a plain content picker. The three public vars
 * hold the state of the request in progress until the launchers' results come back.
 */
package app.webview

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import dialog.DialogBuilder
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * WebChromeClient que implementa `onShowFileChooser` con soporte de cámara
 * según los tipos `accept` del HTML, override de JS dialogs (alert/
 * confirm/prompt) y manejo de geolocation.
 */
class FileChooserChromeClient(
    private val activity: Activity,
    private val progressBar: ProgressBar,
    private val fileChooserLauncher: ActivityResultLauncher<Intent>,
    private val cameraPermissionLauncher: ActivityResultLauncher<String>,
) : WebChromeClient() {

    /**
     * Callback of the file request in progress; onShowFileChooser gives an older one null before
     * replacing it, so at most one stays open.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI of the temp JPEG the camera writes to; set only when launchFileChooserWithCamera
     * creates the file.
     */
    var cameraPhotoUri: Uri? = null
    /**
     * Request parameters saved only when onShowFileChooser has to ask for the camera permission
     * before opening the chooser.
     */
    var pendingFileChooserParams: FileChooserParams? = null

    companion object {
        /** Devuelve el MIME type a usar en el intent de selección de archivo */
        @JvmStatic
        fun mimeTypeFor(params: FileChooserParams?): String {
            // ".pdf" becomes its MIME type, several types give "*/*".
            val accept = acceptTypesOf(params)
                .map { if (it.startsWith(".")) MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.substring(1)) ?: "*/*" else it }
            return when {
                accept.isNullOrEmpty() -> "*/*"
                accept.size == 1 && accept[0].isBlank() -> "*/*"
                accept[0].isBlank() -> "*/*"
                else -> accept.distinct().singleOrNull() ?: "*/*"
            }
        }

        // The accept entries, split at commas, trimmed and lowercased; shared by the chooser and mimeTypeFor.
        private fun acceptTypesOf(params: FileChooserParams?): List<String> = params?.acceptTypes
            ?.flatMap { it.split(",") }
            ?.map { it.trim().lowercase() }
            ?: emptyList()
    }

    /**
     * Progress runs from 0 to 100; the bar shows while loading and hides once the page reaches
     * 100.
     */
    override fun onProgressChanged(view: WebView, progress: Int) {
        progressBar.progress = progress
        progressBar.visibility = if (progress < 100) View.VISIBLE else View.GONE
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // With fine location already granted, the origin is allowed but not remembered
        // (retain=false), so the page asks again next time.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false)
        } else {
            // Asks for fine and coarse location with request code 1002, then denies this prompt
            // right away; a grant only helps later prompts.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                1002
            )
            callback.invoke(origin, false, false)
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        callback: ValueCallback<Array<Uri>>,
        params: FileChooserParams,
    ): Boolean {
        // Sending null closes the earlier request, so the old page callback is not left waiting.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback

        val acceptTypes = acceptTypesOf(params)

        // A bare file input usually gives [""], which counts as camera-capable; "image/png,.pdf"
        // also counts because one entry starts with "image"; null params give an empty list and no
        // camera.
        val isCameraCapture = acceptTypes.any { it.startsWith("image") || it == "*/*" || it.isEmpty() }

        if (isCameraCapture) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchFileChooserWithCamera(params)
            } else {
                pendingFileChooserParams = params
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        } else {
            launchFileChooserOnly(params)
        }
        // Returning true tells the WebView this client will deliver the result through
        // filePathCallback.
        return true
    }

    // ── File chooser helpers ─────────────────────────────────────────────────

    @Throws(IOException::class)
    fun createImageFile(): File {
        // The second-level timestamp only prefixes the name; createTempFile adds its own unique
        // part, so two photos in the same second do not clash.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // May be null when external storage is unavailable; createTempFile then uses the system
        // temp directory.
        val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("IMG_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Used when the accept types exclude images; the picker is filtered by the single MIME type
     * from mimeTypeFor.
     */
    fun launchFileChooserOnly(params: FileChooserParams? = null) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeTypeFor(params)
        }
        val chooser = Intent.createChooser(intent, "Seleccionar archivo")
        fileChooserLauncher.launch(chooser)
    }

    /**
     * Adds the camera to the same chooser as an extra option instead of a separate screen.
     */
    fun launchFileChooserWithCamera(params: FileChooserParams? = null) {
        val cameraIntents = ArrayList<Intent>()

        var tempPhotoFile: File? = null
        try {
            tempPhotoFile = createImageFile()
            // The authority is the package name plus ".fileprovider", so it must match a provider
            // declared for this package.
            cameraPhotoUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                tempPhotoFile
            )
            cameraIntents.add(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri)
                }
            )
        } catch (e: Exception) { }

        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeTypeFor(params)
        }

        val chooser = Intent.createChooser(galleryIntent, "Seleccionar archivo")
        // EXTRA_INITIAL_INTENTS places the camera next to the GET_CONTENT handlers.
        if (cameraIntents.isNotEmpty()) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray())
        }
        fileChooserLauncher.launch(chooser)
    }

    // ── JS dialogs ───────────────────────────────────────────────────────────

    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // Both the button and cancelling call confirm(), so a JS alert() always returns whichever
        // way the dialog closes.
        val builder = DialogBuilder(activity)
        val dialogParams = builder.params
        dialogParams.message = message
        dialogParams.positiveButtonText = "Aceptar"
        dialogParams.positiveButtonListener = DialogInterface.OnClickListener { _, _ -> result.confirm() }
        dialogParams.onCancelListener = DialogInterface.OnCancelListener { result.confirm() }
        builder.create().show()
        return true
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // alert() returns true on "Aceptar"; "Cancelar" or dismissing the dialog returns false.
        val builder = DialogBuilder(activity)
        val dialogParams = builder.params
        dialogParams.message = message
        dialogParams.positiveButtonText = "Aceptar"
        dialogParams.positiveButtonListener = DialogInterface.OnClickListener { _, _ -> result.confirm() }
        dialogParams.negativeButtonText = "Cancelar"
        dialogParams.negativeButtonListener = DialogInterface.OnClickListener { _, _ -> result.cancel() }
        dialogParams.onCancelListener = DialogInterface.OnCancelListener { result.cancel() }
        builder.create().show()
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String?,
        result: JsPromptResult
    ): Boolean {
        // The field starts with the page's default value; the padding is raw pixels (48 left and
        // right, 24 top and bottom).
        val input = EditText(activity).apply {
            setText(defaultValue)
            val padding = 48; setPadding(padding, 24, padding, 24)
        }
        val builder = DialogBuilder(activity)
        val dialogParams = builder.params
        dialogParams.message = message
        dialogParams.view = input
        dialogParams.positiveButtonText = "Aceptar"
        // Reads the field's text when the button is clicked, so the page gets what the user typed.
        dialogParams.positiveButtonListener = DialogInterface.OnClickListener { _, _ -> result.confirm(input.text.toString()) }
        dialogParams.negativeButtonText = "Cancelar"
        dialogParams.negativeButtonListener = DialogInterface.OnClickListener { _, _ -> result.cancel() }
        // Dismissing the dialog counts as cancel, so prompt() returns null to the page.
        dialogParams.onCancelListener = DialogInterface.OnCancelListener { result.cancel() }
        builder.create().show()
        return true
    }
}
