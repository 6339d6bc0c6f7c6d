package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.FiltroImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
private fun PanelMargen(
    estado: EstadoEdicion,
    habilitado: Boolean,
    onMargen: (Int, Boolean) -> Unit,
    onFondo: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val pct = estado.encuadre.margenPct
    // The preset choices are 0, 8 and 14 percent, and 0 is labelled "Sin margen".
    ListaOpciones(
        opciones = listOf(0, 8, 14),
        actual = pct,
        habilitado = habilitado,
        etiqueta = { if (it == 0) "Sin margen" else "$it%" },
        onElegir = { onMargen(it, true) },
    )
    FilaDeslizador("Aire") {
        // The Aire range of 0 to 24 with 23 steps stops only on whole numbers (25 positions), so
        // toInt() loses nothing. Dragging reports false as the second argument, while a chip pick
        // reports true.
        Slider(
            value = pct.toFloat(), onValueChange = { onMargen(it.toInt(), false) },
            valueRange = 0f..24f, steps = 23, enabled = habilitado,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        Text("$pct%", color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
    }
    // The margin colour picker appears only when there is a margin. It offers no transparent
    // option. With no background chosen yet, it marks the first COLORES_FONDO entry as current.
    if (pct > 0) {
        SelectorColores(
            titulo = "Color del margen",
            actual = estado.fondo ?: COLORES_FONDO.first(),
            habilitado = habilitado,
            conTransparente = false,
            onColor = onFondo,
        )
    }
    AppText(
        text = "Aleja la foto y la deja centrada con aire alrededor. Útil cuando el producto " +
            "queda pegado a los bordes.",
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}

@Composable
private fun PanelFiltros(
    img: ImageBitmap,
    actual: FiltroImagen,
    habilitado: Boolean,
    onFiltro: (FiltroImagen) -> Unit,
) {
    val cs = AppTheme.colorScheme
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        FiltroImagen.entries.forEach { filtro ->
            val seleccionado = filtro == actual
            Column(
                modifier = Modifier
                    .semantics {
                        contentDescription = filtro.etiqueta
                        // An unselected filter gets an empty state description, so only the chosen
                        // one is announced as selected.
                        stateDescription = if (seleccionado) "Seleccionado" else ""
                    }
                    .clip(MaterialTheme.shapes.small)
                    .clickable(enabled = habilitado) { onFiltro(filtro) }
                    .widthIn(min = 76.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The padding matches the selected border width, so the image area stays the same
                // size whether the thinner default border or the thicker selected border is drawn.
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .border(
                            width = if (seleccionado) Dimens.borderWidthSelected
                            else Dimens.borderWidthDefault,
                            color = if (seleccionado) cs.primary else cs.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall,
                        )
                        .padding(Dimens.borderWidthSelected),
                ) {
                    // Every thumbnail previews its own filter applied to the same source img.
                    Image(
                        bitmap = aplicarFiltro(img, filtro),
                        contentDescription = filtro.etiqueta,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                AppText(
                    text = filtro.etiqueta,
                    color = if (seleccionado) cs.primary else cs.onSurface,
                    style = AppTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
private fun PanelAjustes(
    e: Encuadre,
    habilitado: Boolean,
    onBrillo: (Float) -> Unit,
    onContraste: (Float) -> Unit,
    onSaturacion: (Float) -> Unit,
    onRestablecer: () -> Unit,
) {
    SliderAjuste("Brillo", e.brillo, onBrillo, habilitado)
    SliderAjuste("Contraste", e.contraste, onContraste, habilitado)
    SliderAjuste("Saturación", e.saturacion, onSaturacion, habilitado)
    // The reset button is shown only once some adjustment differs from its neutral value, as
    // reported by hayAjustes.
    if (e.hayAjustes) {
        AppTextButton(onClick = onRestablecer, enabled = habilitado) {
            Text("Restablecer ajustes")
        }
    }
}

/** Slider con etiqueta y valor en %. */
@Composable
private fun SliderAjuste(
    etiqueta: String,
    valor: Float,
    onCambio: (Float) -> Unit,
    habilitado: Boolean,
) {
    val cs = AppTheme.colorScheme
    FilaDeslizador(etiqueta) {
        // steps = 0 makes the slider continuous over -1 to 1, which the label shows as -100% to
        // +100%.
        Slider(
            value = valor,
            onValueChange = onCambio,
            valueRange = -1f..1f,
            steps = 0,
            enabled = habilitado,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        // A positive value gets a "+" sign and toInt() truncates toward zero. For example, 0.35
        // shows "+35%", -0.2 shows "-20%", 0 shows "0%" and 0.999 shows "+99%".
        Text(
            text = "${if (valor > 0) "+" else ""}${(valor * 100).toInt()}%",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
    }
}

/** Selector del color de fondo, con la opción de dejarlo transparente. */
@Composable
private fun PanelFondo(
    fondo: Int?,
    habilitado: Boolean,
    onFondo: (Int?) -> Unit,
) {
    // Unlike the margin picker, this one includes the transparent choice, so both actual and the
    // value passed to onFondo may be null.
    SelectorColores(
        titulo = "Fondo (para imágenes con transparencia)",
        actual = fondo,
        habilitado = habilitado,
        conTransparente = true,
        onColor = onFondo,
    )
    AppText(
        text = "Transparente conserva la imagen tal cual; un color liso luce mejor en el catálogo.",
        color = AppTheme.colorScheme.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}
