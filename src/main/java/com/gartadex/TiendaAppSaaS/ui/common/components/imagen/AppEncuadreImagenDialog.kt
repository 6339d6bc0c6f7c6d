package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import kotlin.time.TimeSource

/** Márgenes de la imagen. */
private const val MARGEN_SIN = 0
private const val MARGEN_ESTANDAR = 8
private const val MARGEN_AMPLIO = 14
private const val MARGEN_MAXIMO = 20

/** Pasos del historial de deshacer. */
private const val PASOS_DESHACER = 30

/**
 * Editor de imagen: color de fondo, giro, recorte, margen y capas de texto.
 *
 * [onAceptar] devuelve el color de fondo ARGB (o `null`), el giro y el encuadre, sin las capas de
 * texto vacías.
 */
@Composable
fun AppEncuadreImagenDialog(
    bytes: ByteArray,
    titulo: String,
    detalle: String,
    subiendo: Boolean,
    error: String?,
    textoAceptar: String,
    textoAceptando: String,
    onAceptar: (colorFondo: Int?, giro: Int, encuadre: Encuadre) -> Unit,
    onCancelar: () -> Unit,
    onElegirOtra: (() -> Unit)? = null,
    circular: Boolean = false,
    proporcion: Float = 1f,
    // Herramientas del editor; por defecto, las de producto.
    herramientas: Set<HerramientaEditor>? = HerramientaEditor.PRODUCTO,
    // Abre directo en la herramienta de recorte.
    abrirEnRecorte: Boolean = true,
) {
    val cs = AppTheme.colorScheme

    // Imagen decodificada y su vista previa como bitmap de Compose.
    val original = remember(bytes) { ProcesadorImagen.leer(bytes) }
    val originalBitmap = remember(original) {
        // Rotation 0, so this bitmap always shows the image unrotated, whatever giro the edit
        // holds.
        original?.let { ProcesadorImagen.vistaPrevia(it, 0).toComposeImageBitmap() }
    }

    // Estado de las mejoras y el historial de deshacer.
    val estado = remember(bytes) { mutableStateOf(EstadoEdicion()) }
    // Like the rest of the editor state, this is keyed on bytes, so a new image clears history,
    // selection and the open tool.
    val historial = remember(bytes) { mutableStateListOf<EstadoEdicion>() }
    val ultimoContinuo = remember(bytes) { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    // Herramienta abierta: Recorte de entrada si abrirEnRecorte, si no ninguna.
    val herramienta = remember(bytes) {
        // Read only when bytes changes; a later change to abrirEnRecorte does not reopen the crop
        // tool.
        mutableStateOf(if (abrirEnRecorte) HerramientaEditor.RECORTAR else null)
    }
    // Si se está mostrando la imagen original.
    val viendoOriginal = remember(bytes) { mutableStateOf(false) }
    // Cuentagotas activo.
    val cuentagotas = remember(bytes) { mutableStateOf(false) }
    // Capa de texto seleccionada y diálogo de escribir texto.
    val textoSel = remember(bytes) { mutableStateOf<Long?>(null) }
    val dialogoTexto = remember(bytes) { mutableStateOf<DialogoTexto?>(null) }

    val giro = estado.value.giro
    // Vista previa girada; con recorte de foto, la vista es la región recortada y, sin él, la completa.
    val vistaSkia = remember(original, giro) {
        // Recomputed only when the image or the rotation changes; when bytes fail to decode, every
        // preview below stays null.
        original?.let { ProcesadorImagen.vistaPrevia(it, estado.value.giro) }
    }
    // Converted once per rotated preview and reused as the view whenever there is no photo crop.
    val vistaCompleta = remember(vistaSkia) { vistaSkia?.toComposeImageBitmap() }
    val recorteFoto = estado.value.encuadre.recorteFoto
    val vista = remember(vistaSkia, recorteFoto) {
        when {
            recorteFoto == null -> vistaCompleta
            // The crop is cut from the rotated preview, so crop coordinates refer to the image
            // after rotation.
            vistaSkia != null -> ProcesadorImagen.region(vistaSkia, recorteFoto).toComposeImageBitmap()
            else -> null
        }
    }
    // Recorte de foto en edición.
    val recorteEnEdicion = remember(bytes) { mutableStateOf<RecorteFoto?>(null) }
    // Proporción elegida para el recorte de foto.
    val proporcionFoto = remember(bytes) { mutableStateOf<Float?>(null) }
    // El recorte de foto sólo se permite con proporción 1 y sin forma circular.
    val recorteFotoPermitido = proporcion == 1f && !circular

    // Herramientas ofrecidas, sin `MARGEN` si la proporción no es 1.
    val disponibles = herramientas.orEmpty().filterTo(mutableSetOf()) {
        // A null tool set yields no tools; MARGEN is dropped for any proportion other than 1.
        !(it == HerramientaEditor.MARGEN && proporcion != 1f)
    }

    val e = estado.value.encuadre
    // Hay cambios si el estado difiere del inicial.
    val hayCambios = estado.value != EstadoEdicion()
    // Al aceptar se descartan las capas de texto vacías.
    val aceptar = remember(onAceptar, estado) {
        {
            // Reads the state when the user accepts, not when the lambda was built. Since the
            // remember key is the state holder, the lambda stays the same across edits.
            val edicion = estado.value
            onAceptar(
                edicion.fondo,
                edicion.giro,
                edicion.encuadre.copy(textos = edicion.encuadre.textos.filter { it.texto.isNotBlank() }),
            )
        }
    }

    // Capa de texto seleccionada.
    val modoTexto = herramienta.value == HerramientaEditor.TEXTO
    // Null when nothing is selected or when the selected id is no longer among the layers.
    val textoActivo = e.textos.firstOrNull { it.id == textoSel.value }

    AppDialog(
        onCancelar,
        radioLibre = false,
        ancho = 1180.dp,
        // No se puede cerrar mientras se sube la imagen, el cuentagotas está activo o hay una capa de
        // texto seleccionada.
        buttonizar = !subiendo && !cuentagotas.value && textoSel.value == null,
    ) {
        contenido(
            subiendo = subiendo,
            vista = vista,
            cuentagotas = cuentagotas,
            modoTexto = modoTexto,
            textoSel = textoSel,
            estado = estado,
            ultimoContinuo = ultimoContinuo,
            historial = historial,
            aceptar = aceptar,
            e = e,
            proporcion = proporcion,
            titulo = titulo,
            hayCambios = hayCambios,
            original = original,
            textoAceptar = textoAceptar,
            textoAceptando = textoAceptando,
            viendoOriginal = viendoOriginal,
            onElegirOtra = onElegirOtra,
            onCancelar = onCancelar,
            disponibles = disponibles,
            herramienta = herramienta,
            recorteEnEdicion = recorteEnEdicion,
            dialogoTexto = dialogoTexto,
            cs = cs,
            originalBitmap = originalBitmap,
            vistaCompleta = vistaCompleta,
            circular = circular,
            proporcionFoto = proporcionFoto,
            recorteFotoPermitido = recorteFotoPermitido,
            vistaSkia = vistaSkia,
            textoActivo = textoActivo,
            error = error,
            detalle = detalle,
        )
    }

    // Diálogo para escribir el texto de una capa.
    dialogoTexto.value?.let { dialogo ->
        val alCambiar = remember(dialogoTexto, dialogo) { { v: String -> cambiarTextoDialogo(dialogo, dialogoTexto, v) } }
        // Every key is a remembered state holder, so the lambda stays stable while the dialog is
        // open and still acts on the current values.
        val confirmar = remember(dialogoTexto, estado, ultimoContinuo, historial, textoSel) { { confirmarTexto(dialogoTexto = dialogoTexto, estado = estado, historial = historial, ultimoContinuo = ultimoContinuo, textoSel = textoSel) } }
        val alCancelar = remember(dialogoTexto) { { dialogoTexto.value = null } }
        DialogoEscribirTexto(dialogo = dialogo, alCambiar = alCambiar, onListo = confirmar, onCancelar = alCancelar)
    }
}

/** Opciones de fondo del panel: blanco, gris claro, crema, celeste y casi negro. */
private val COLORES_FONDO = listOf(
    0xFFFFFFFF.toInt(), 0xFFF2F2F2.toInt(), 0xFFF5EFE6.toInt(), 0xFFE3F0FA.toInt(), 0xFF111111.toInt(),
)
/** Paleta del texto: casi negro, blanco, rojo, ámbar, verde y azul. */
private val COLORES_TEXTO = listOf(
    0xFF111111.toInt(), 0xFFFFFFFF.toInt(), 0xFFD32F2F.toInt(),
    0xFFFFC107.toInt(), 0xFF2ED732.toInt(), 0xFF1565C0.toInt(),
)
