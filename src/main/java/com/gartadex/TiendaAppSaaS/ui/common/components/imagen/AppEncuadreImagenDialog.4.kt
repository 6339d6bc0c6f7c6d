package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Crop panel of the image dialog, PanelRecorte, with its zoom, angle, background and
// photo-crop controls. Members declared elsewhere that it uses:
// @Composable private fun FilaDeslizador(etiqueta: String, contenido: @Composable RowScope.() -> Unit)
// private fun etiquetaProporcion(ratio: Float): String
// @Composable private fun contenidoZoom(e: Encuadre, onZoom: (Float) -> Unit, minimo: Float, habilitado: Boolean, onCentrar: () -> Unit, scope: RowScope)
// Also used by name only: ListaOpciones, SelectorColores, contenidoEnderezar.

@Composable
private fun PanelRecorte(
    img: ImageBitmap,
    estado: EstadoEdicion,
    proporcion: Float,
    circular: Boolean,
    habilitado: Boolean,
    onZoom: (Float) -> Unit,
    onAngulo: (Float) -> Unit,
    onAnguloCero: () -> Unit,
    onCentrar: () -> Unit,
    onCentrarConMargen: () -> Unit,
    onFondo: (Int) -> Unit,
    onCuentagotas: () -> Unit,
    recorteFotoPermitido: Boolean,
    recorteEnEdicion: RecorteFoto?,
    proporcionFoto: Float?,
    onRecortarFoto: (Boolean) -> Unit,
    onCandado: (Boolean) -> Unit,
    onFotoEntera: () -> Unit,
    onAplicarRecorteFoto: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val e = estado.encuadre
    // Lower zoom bound for the slider, derived from the image size and the frame proportion, so it
    // changes whenever proporcion changes.
    val minimo = e.zoomMinimo(img.width, img.height, proporcion)

    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = "Proporción",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
        )
        AppText(
            text = if (circular) "Circular" else etiquetaProporcion(proporcion),
            style = AppTheme.typography.labelLarge,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }

    // Si se permite recortar la foto: conservarla entera o elegir una parte.
    if (recorteFotoPermitido) {
        ListaOpciones(
            opciones = listOf(false, true),
            seleccionada = recorteEnEdicion != null,
            habilitado = habilitado,
            etiqueta = ({ opcion -> if (opcion) "Elegir recorte" else "Conservar entera" }),
            onSeleccionar = onRecortarFoto,
        )
    }

    // While a photo crop is being edited, only the crop controls are shown; zoom, centring, fill
    // and straightening appear only when recorteEnEdicion is null.
    if (recorteEnEdicion != null) {
        // Candado de la proporción del recorte: bloqueada mientras haya proporcionFoto.
        val bloqueada = proporcionFoto != null
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppFilterChip(
                selected = bloqueada,
                onClick = { onCandado(!bloqueada) },
                label = { AppText(if (bloqueada) "Ajustado al marco" else "Bloquear") },
                enabled = habilitado,
            )
            AppTextButton(
                onClick = onFotoEntera,
                enabled = habilitado && recorteEnEdicion != RecorteFoto.COMPLETA,
            ) { AppText("Foto entera") }
        }
        // Acciones explícitas del modo recorte: descartar o confirmar el recorte.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppTextButton(
                onClick = { onRecortarFoto(false) },
                enabled = habilitado,
                modifier = Modifier.weight(1f),
            ) { AppText("Cancelar") }
            AppButton(
                onClick = onAplicarRecorteFoto,
                enabled = habilitado,
                modifier = Modifier.weight(1f),
            ) { AppText("Aplicar recorte") }
        }
        AppText(
            text = "Elige la parte de la foto que quieres usar: arrastra las esquinas para ajustar el marco o muévelo desde el centro. Al aplicar queda centrada en el cuadro con relleno alrededor.",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
    } else {

    // Zoom, con el mínimo que cubre el marco y la acción de centrar.
    FilaDeslizador("Zoom") {
        contenidoZoom(
            e = e,
            onZoom = onZoom,
            minimo = minimo,
            habilitado = habilitado,
            onCentrar = onCentrar,
            scope = this,
        )
    }

    // Centrar el contenido dejando un breve margen alrededor.
    AppTextButton(onClick = onCentrarConMargen, enabled = habilitado) {
        AppText("Centrar con margen")
    }

    // Relleno que rodea a la foto, visible solo cuando la foto no cubre el marco.
    if (!e.cubreMarco(img.width, img.height, proporcion)) {
        SelectorColores(
            etiqueta = "Relleno",
            valor = estado.fondo,
            habilitado = habilitado,
            seleccionar = true,
            onColor = onFondo,
            onCuentagotas = onCuentagotas,
        )
    }

    FilaDeslizador("Enderezar") { contenidoEnderezar(e, onAngulo, habilitado, onAnguloCero, this) }

    AppText(
        text = "Arrastra la foto para ubicarla donde quieras; lo que no cubra lleva el relleno. Acerca o aleja pellizcando en el trackpad, con la rueda del mouse, +/−, la barra bajo la foto o doble clic.",
        style = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant,
    )
    }
}
