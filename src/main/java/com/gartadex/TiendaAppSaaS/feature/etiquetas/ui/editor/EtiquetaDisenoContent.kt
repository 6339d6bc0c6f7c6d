/*
 * Provides the label-layout editor screen, a label canvas beside side controls, and the helpers
 * that describe, check and create layout elements. The caller owns the layout: every edit builds a
 * new PlantillaLayout (with conElemento or conMargen) and hands it to onLayoutChange, and the
 * screen redraws only when the caller passes it back. The screen keeps just two pieces of local
 * state, the design name being typed and the selected element id. On each recomposition,
 * resumenCambios compares the draft against layoutOriginal, and that comparison drives both the
 * unsaved-changes card and whether Guardar is enabled.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.FuenteEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.TipoElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorEtiqueta
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The margin is a fraction of the label, shown as a percentage: 0.02 appears as 2% and 0.15 as
 * 15%.
 */
private const val MARGEN_MIN = 0.02f
private const val MARGEN_MAX = 0.15f
/**
 * Each tap on a margin button moves the margin by one percentage point.
 */
private const val MARGEN_PASO = 0.01f

/**
 * Editor del diseño de la etiqueta: lienzo con elementos posicionables y redimensionables,
 * margen de seguridad, lista de elementos, resumen de cambios y guardado con nombre.
 * "Volver" cierra sin guardar.
 */
@Composable
fun ColumnScope.EtiquetaDisenoContent(
    renderizador: RenderizadorEtiqueta,
    layout: PlantillaLayout,
    layoutOriginal: PlantillaLayout,
    contenido: EtiquetaContenido,
    textoLibre: String,
    onTextoLibreChange: (String) -> Unit,
    onLayoutChange: (PlantillaLayout) -> Unit,
    onCerrar: () -> Unit,
    onGuardar: (String) -> Unit,
    guardando: Boolean = false,
    errorGuardar: String? = null,
    nombreInicial: String = "",
    onSinPermisoGuardar: (() -> Unit)? = null,
) {
    // Nombre editable del diseño; se reinicia si cambia el nombre inicial.
    var nombreDiseno by remember(nombreInicial) { mutableStateOf(nombreInicial) }
    // Not keyed, so the selection survives layout changes. Chips store tipo.name here and the
    // panel matches it against each element's id, so both depend on an element's id equaling its
    // type name. If the selected element disappears, the lookup returns null and the panel hides.
    var seleccionId by remember { mutableStateOf<String?>(null) }

    // Guardar solo se habilita con nombre y, si el diseño ya existe, cuando hubo cambios.
    val esNuevo = nombreInicial.isBlank()
    // Recomputed only when either layout stops comparing equal to its previous value. Typing in
    // the name field alone does not rerun the diff.
    val cambios = remember(layout, layoutOriginal) { resumenCambios(layoutOriginal, layout) }
    // Trimmed on both sides so surrounding spaces do not count as a rename: "Caja " against "Caja"
    // is no change.
    val nombreCambio = nombreDiseno.trim() != nombreInicial.trim()
    val hayCambios = cambios.isNotEmpty() || nombreCambio
    // A new design (blank initial name) can be saved with a name even without edits. An existing
    // design needs a layout change or a rename. A blank name, or a save in progress, always
    // disables saving.
    val puedeGuardar = nombreDiseno.isNotBlank() && !guardando && (esNuevo || hayCambios)

    // aspecto is used as width over height: the canvas height is the width divided by it. Clamping
    // keeps an extreme size from giving the canvas a near-zero side.
    val aspecto = layout.tamano.aspecto.coerceIn(0.3f, 4f)

    // Cabecera: volver (a la izquierda) y nombre (a la derecha).
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Dimens.spaceMedium, top = Dimens.spaceLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back and Cancelar both call onCerrar, with no save and no confirmation. Both are
        // disabled while a save is running.
        AppTooltip("Volver") {
            AppIconButton(onClick = onCerrar, enabled = !guardando) {
                AppIcon(AppIcons.arrowBack, "Volver", tint = AppTheme.colorScheme.onSurface)
            }
        }
        AppText(
            "Edición de etiqueta",
            modifier = Modifier.weight(1f),
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        // take(30) caps the name at 30 characters, so pasted longer text is cut rather than
        // rejected.
        AppTextField(
            value = nombreDiseno,
            onValueChange = { nombreDiseno = it.take(30) },
            modifier = Modifier.width(280.dp),
            placeholder = "Nombre del diseño",
            enabled = !guardando,
        )
    }

    // Cuerpo: lienzo (grande) a la izquierda; controles del editor y elementos a la derecha.
    Row(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The two body columns split the width evenly, each with weight 0.5.
        Column(modifier = Modifier.weight(0.5f).fillMaxHeight()) {
            AppText(
                "Toca un elemento y arrástralo para moverlo. Usa la esquina para cambiar su tamaño.",
                modifier = Modifier.padding(bottom = Dimens.spaceMedium),
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
            // maxWidth and maxHeight are measured inside the padding, so the fitted canvas never
            // touches the rounded frame.
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(AppTheme.colorScheme.surfaceVariant)
                    .padding(Dimens.spaceLarge),
                contentAlignment = Alignment.Center,
            ) {
                // Ajusta el lienzo al espacio disponible conservando la proporción de la etiqueta.
                val cabe = maxWidth / aspecto <= maxHeight
                // Example with aspecto 4/3: a 400x300 dp box fits by width (400 / 1.333 = 300 <=
                // 300), giving 400x300. A 400x200 box fails that test, so the height limits it:
                // 200 x 1.333 = about 267 wide by 200 high.
                val w = if (cabe) maxWidth else maxHeight * aspecto
                val h = if (cabe) maxWidth / aspecto else maxHeight
                // Canvas edits replace a single element through conElemento, and the result goes
                // straight up. The canvas shows the change only once the caller feeds the new
                // layout back.
                EtiquetaLienzoEditor(
                    renderizador = renderizador,
                    layout = layout,
                    contenido = contenido,
                    seleccionId = seleccionId,
                    onSeleccionar = { seleccionId = it },
                    onElementoCambia = { onLayoutChange(layout.conElemento(it)) },
                    modifier = Modifier.width(w).height(h),
                )
            }
            // The card appears for a layout change or a rename, so clearing the name of an
            // unchanged design still shows it.
            if (hayCambios) {
                Spacer(Modifier.height(Dimens.spaceLarge))
                // Restablecer sends layoutOriginal back through the caller and resets the local
                // name, which together bring hayCambios back to false.
                ResumenCambiosCard(
                    cambios = cambios,
                    nombreNuevo = if (nombreCambio) nombreDiseno.trim() else null,
                    habilitado = !guardando,
                    onRestablecer = {
                        onLayoutChange(layoutOriginal)
                        nombreDiseno = nombreInicial
                    },
                )
            }
        }

        // Only this column scrolls. The canvas column always keeps the full height.
        Column(
            modifier = Modifier
                .weight(0.5f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Margen de seguridad global, en pasos entre el mínimo y el máximo.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText("Margen de seguridad", modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium)
                AppTooltip("Reducir margen") {
                    // The step is clamped so the margin cannot pass the minimum. The epsilon in
                    // enabled treats a float result such as 0.0200001 as already at the minimum,
                    // so the button disables instead of allowing a no-op tap.
                    AppIconButton(
                        onClick = { onLayoutChange(layout.conMargen((layout.margen - MARGEN_PASO).coerceAtLeast(MARGEN_MIN))) },
                        enabled = layout.margen > MARGEN_MIN + 0.0001f,
                    ) { AppIcon(AppIcons.remove, "Reducir margen") }
                }
                // Displays the rounded percentage, for example 0.05 as "5%". The minimum width
                // keeps the two buttons from shifting as the digit count changes.
                AppText("${(layout.margen * 100).roundToInt()}%", modifier = Modifier.widthIn(min = 34.dp), color = AppTheme.colorScheme.onSurface, textAlign = TextAlign.Center, style = AppTheme.typography.titleSmall)
                AppTooltip("Aumentar margen") {
                    // Mirrors the decrease button: clamped at MARGEN_MAX, with the same epsilon on
                    // enabled.
                    AppIconButton(
                        onClick = { onLayoutChange(layout.conMargen((layout.margen + MARGEN_PASO).coerceAtMost(MARGEN_MAX))) },
                        enabled = layout.margen < MARGEN_MAX - 0.0001f,
                    ) { AppIcon(AppIcons.add, "Aumentar margen") }
                }
            }

            // Elementos: los ya creados se seleccionan; los que faltan y tienen contenido se añaden con un tap.
            AppText("Elementos", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // Walks every type in enum order. A type already in the layout gets a selection
                // chip. A missing type with content gets an add chip. A missing type without
                // content gets no chip.
                TipoElementoEtiqueta.entries.forEach { tipo ->
                    val existente = layout.elemento(tipo)
                    if (existente != null) {
                        AppFilterChip(
                            selected = seleccionId == tipo.name,
                            onClick = { seleccionId = tipo.name },
                            label = { AppText(nombreCorto(tipo)) },
                        )
                    } else if (tieneContenido(tipo, contenido)) {
                        // Adding inserts the type's default element and selects it at once, so its
                        // controls open right away.
                        AppFilterChip(
                            selected = false,
                            onClick = {
                                onLayoutChange(layout.conElemento(nuevoElemento(tipo)))
                                seleccionId = tipo.name
                            },
                            label = {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                                    AppIcon(AppIcons.add, null, Modifier.size(14.dp))
                                    AppText(nombreCorto(tipo))
                                }
                            },
                        )
                    }
                }
            }

            // Controles del elemento seleccionado.
            val etiqueta = layout.elementos.firstOrNull { it.id == seleccionId }
            // Shown only when the selected id matches an element in the current layout.
            if (etiqueta != null) {
                PanelElementoSeleccionado(
                    elemento = etiqueta,
                    onChange = { onLayoutChange(layout.conElemento(it)) },
                )
            }
            // Texto libre: solo si el elemento de texto libre está visible.
            if (layout.elementos.any { it.tipo == TipoElementoEtiqueta.TEXTO_LIBRE && it.visible }) {
                // The counter only displays the length against 40. The text goes to
                // onTextoLibreChange as typed, and the caller decides what to keep.
                AppTextField(
                    value = textoLibre,
                    onValueChange = onTextoLibreChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Texto libre",
                    supportingText = "${textoLibre.length}/40",
                    leadingIcon = { AppIcon(AppIcons.edit, null) },
                )
            }
            Spacer(Modifier.height(Dimens.spaceSmall))
        }
    }

    // Barra inferior: mensaje de error (si aplica) y acción primaria "Guardar cambios".
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted box takes up the free space even when there is no error, keeping Cancelar
        // and Guardar pinned to the right.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            if (errorGuardar != null) {
                AppText(errorGuardar, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall)
            }
        }
        AppTextButton(onClick = onCerrar, enabled = !guardando) { AppText("Cancelar") }
        // When a no-permission handler is given, a locked button replaces save, and onGuardar is
        // never called from this screen.
        if (onSinPermisoGuardar != null) {
            AccionBloqueadaBoton(texto = "Guardar cambios", iconoAccion = AppIcons.save, onBloqueado = onSinPermisoGuardar)
        } else {
            // The name is passed as typed, without trimming, while the change checks above compare
            // trimmed values.
            AppButton(onClick = { onGuardar(nombreDiseno) }, enabled = puedeGuardar) {
                // The spinner sits inside the button, which is already disabled while saving
                // because puedeGuardar requires that no save is running.
                if (guardando) {
                    AppCircularProgressIndicator(modifier = Modifier.size(18.dp), color = AppTheme.colorScheme.onPrimary, strokeWidth = Dimens.progressStroke)
                    Spacer(Modifier.width(Dimens.spaceMedium))
                }
                AppText("Guardar cambios")
            }
        }
    }
}

/** Resumen de los cambios respecto al layout original, con la opción de restablecerlos. */
@Composable
private fun ResumenCambiosCard(
    cambios: List<String>,
    nombreNuevo: String?,
    habilitado: Boolean,
    onRestablecer: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant)
            .padding(Dimens.spaceLarge),
    ) {
        AppText("Cambios sin guardar", color = cs.onSurfaceVariant, style = AppTheme.typography.labelLarge)
        Spacer(Modifier.height(6.dp))
        // The list is capped at 120 dp and scrolls, so many changes cannot push the restore button
        // off the card.
        Column(modifier = Modifier.heightIn(max = 120.dp).verticalScroll(rememberScrollState())) {
            // nombreNuevo is null when the name did not change. A cleared name shows as "Sin
            // nombre", for example "• Nombre: Sin nombre".
            if (nombreNuevo != null) {
                AppText("• Nombre: ${nombreNuevo.ifBlank { "Sin nombre" }}", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            }
            cambios.forEach { AppText("• $it", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall) }
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
        // Restablecer is disabled during a save, so a save in progress cannot be undone from here.
        AppTextButton(onClick = onRestablecer, enabled = habilitado, modifier = Modifier.align(Alignment.End)) {
            AppText("Restablecer cambios")
        }
    }
}

/** Descripción legible de un elemento, para el resumen de cambios. */
private fun etiquetaTipo(tipo: TipoElementoEtiqueta): String = when (tipo) {
    // This when has no else branch, so a new TipoElementoEtiqueta entry will not compile until it
    // gets a label here. The same holds for tieneContenido, nombreCorto and nuevoElemento.
    TipoElementoEtiqueta.NOMBRE -> "Nombre"
    TipoElementoEtiqueta.PRECIO -> "Precio"
    TipoElementoEtiqueta.BARCODE -> "Código de barras"
    TipoElementoEtiqueta.DIGITOS -> "Dígitos del código"
    TipoElementoEtiqueta.TEXTO_LIBRE -> "Texto libre"
    TipoElementoEtiqueta.UNIDAD_NOMBRE -> "Unidad (nombre)"
    TipoElementoEtiqueta.UNIDAD_ABREV -> "Unidad (abreviatura)"
    TipoElementoEtiqueta.PRESENTACION -> "Presentación"
}

/**
 * Cambios del borrador respecto al layout original, descritos por elemento (primero el margen y
 * luego cada elemento).
 */
private fun resumenCambios(original: PlantillaLayout, actual: PlantillaLayout): List<String> {
    val out = mutableListOf<String>()
    // The margin is compared with a small epsilon so float noise from repeated steps does not
    // count as a change. It is reported as rounded percentages, for example "2% → 5%".
    if (abs(original.margen - actual.margen) > 0.0001f) {
        out.add("Margen de seguridad: ${(original.margen * 100).roundToInt()}% → ${(actual.margen * 100).roundToInt()}%")
    }
    // Lines follow enum order, after the margin line, so the summary order does not depend on
    // element order in the list.
    TipoElementoEtiqueta.entries.forEach { tipo ->
        val o = original.elementos.firstOrNull { it.tipo == tipo }
        val a = actual.elementos.firstOrNull { it.tipo == tipo }
        val nombre = etiquetaTipo(tipo)
        // A missing element counts as hidden, so adding a visible element reads as "mostrado" and
        // removing one as "ocultado".
        val oVis = o?.visible ?: false
        val aVis = a?.visible ?: false
        // Branch order matters. Visibility changes win over other edits. Example: o is null and a
        // exists but is hidden; no branch matches, so nothing is reported. If both exist and both
        // are hidden, the detail branch still compares them.
        when {
            o == null && a == null -> {}
            !oVis && aVis -> out.add("$nombre: mostrado")
            oVis && !aVis -> out.add("$nombre: ocultado")
            o != null && a != null -> {
                val d = mutableListOf<String>()
                // Example: x moving from 0.10 to 0.12 and negrita being turned on give one line,
                // "Precio: movido, negrita".
                if (difiere(o.x, a.x) || difiere(o.y, a.y)) d.add("movido")
                if (difiere(o.ancho, a.ancho) || difiere(o.alto, a.alto)) d.add("redimensionado")
                if (o.negrita != a.negrita) d.add(if (a.negrita) "negrita" else "sin negrita")
                if (o.fuente != a.fuente) d.add("fuente")
                if (o.alineacion != a.alineacion) d.add("alineación")
                if (difiere(o.escalaTexto, a.escalaTexto)) d.add("tamaño de texto")
                // An element that exists on both sides with no detected difference adds no line.
                if (d.isNotEmpty()) out.add("$nombre: ${d.joinToString(", ")}")
            }
        }
    }
    return out
}

/**
 * The tolerance is half a hundredth of the value's range: 0.100 against 0.104 is not a change, but
 * against 0.106 it is.
 */
private fun difiere(a: Float, b: Float) = abs(a - b) > 0.005f

/** Indica si el contenido tiene dato para el tipo; solo entonces se ofrece añadir el elemento. */
private fun tieneContenido(t: TipoElementoEtiqueta, c: EtiquetaContenido): Boolean = when (t) {
    // Blank or whitespace-only data counts as no content, so its add chip is not offered.
    TipoElementoEtiqueta.NOMBRE -> c.nombre.isNotBlank()
    TipoElementoEtiqueta.PRECIO -> c.precio.isNotBlank()
    // The barcode and its digits share one source, so both become available together.
    TipoElementoEtiqueta.BARCODE, TipoElementoEtiqueta.DIGITOS -> c.codigoBarras.isNotBlank()
    // Free text is always offered because its text is typed in this screen, not taken from
    // contenido.
    TipoElementoEtiqueta.TEXTO_LIBRE -> true
    TipoElementoEtiqueta.UNIDAD_NOMBRE -> c.unidadNombre.isNotBlank()
    TipoElementoEtiqueta.UNIDAD_ABREV -> c.unidadAbreviatura.isNotBlank()
    TipoElementoEtiqueta.PRESENTACION -> c.nombrePresentacion.isNotBlank()
}

/** Nombre corto del tipo para los chips de la lista de elementos. */
private fun nombreCorto(t: TipoElementoEtiqueta): String = when (t) {
    // These are shorter than the labels in etiquetaTipo so the chips fit in the flow row.
    TipoElementoEtiqueta.NOMBRE -> "Nombre"
    TipoElementoEtiqueta.PRECIO -> "Precio"
    TipoElementoEtiqueta.BARCODE -> "Código"
    TipoElementoEtiqueta.DIGITOS -> "Dígitos"
    TipoElementoEtiqueta.TEXTO_LIBRE -> "Texto"
    TipoElementoEtiqueta.UNIDAD_NOMBRE -> "Unidad"
    TipoElementoEtiqueta.UNIDAD_ABREV -> "Abrev."
    TipoElementoEtiqueta.PRESENTACION -> "Presentación"
}

/** Elemento base cuando se añade un tipo nuevo desde la lista. */
private fun nuevoElemento(t: TipoElementoEtiqueta): ElementoEtiqueta = when (t) {
    // Positions and sizes are fractions of the label, all between 0 and 1. For example, x 0.10
    // plus ancho 0.80 ends at 0.90, inside the edge. Only NOMBRE and PRECIO start in bold, and
    // only DIGITOS uses the MONO font.
    TipoElementoEtiqueta.NOMBRE -> ElementoEtiqueta(t, x = 0.10f, y = 0.05f, ancho = 0.80f, alto = 0.16f, negrita = true)
    TipoElementoEtiqueta.PRECIO -> ElementoEtiqueta(t, x = 0.10f, y = 0.78f, ancho = 0.80f, alto = 0.18f, negrita = true)
    TipoElementoEtiqueta.BARCODE -> ElementoEtiqueta(t, x = 0.10f, y = 0.30f, ancho = 0.80f, alto = 0.35f)
    TipoElementoEtiqueta.DIGITOS -> ElementoEtiqueta(t, x = 0.10f, y = 0.66f, ancho = 0.80f, alto = 0.10f, fuente = FuenteEtiqueta.MONO)
    TipoElementoEtiqueta.TEXTO_LIBRE -> ElementoEtiqueta(t, x = 0.10f, y = 0.86f, ancho = 0.80f, alto = 0.12f)
    TipoElementoEtiqueta.UNIDAD_NOMBRE -> ElementoEtiqueta(t, x = 0.55f, y = 0.05f, ancho = 0.35f, alto = 0.12f)
    TipoElementoEtiqueta.UNIDAD_ABREV -> ElementoEtiqueta(t, x = 0.75f, y = 0.05f, ancho = 0.18f, alto = 0.12f)
    TipoElementoEtiqueta.PRESENTACION -> ElementoEtiqueta(t, x = 0.10f, y = 0.22f, ancho = 0.80f, alto = 0.12f)
}

/**
 * The layout and the original are equal and the initial name is blank. The preview therefore shows
 * no summary card and a disabled Guardar, because the name is empty.
 */
@Preview
@Composable
private fun EtiquetaDisenoContentPreview() {
    TiendaAppSaaSTheme {
        Column(modifier = Modifier.size(920.dp, 560.dp)) {
            EtiquetaDisenoContent(
                renderizador = object : RenderizadorEtiqueta {
                    // The stub renderer returns an empty bitmap capped at 400 px per side, enough
                    // to lay out the canvas without real drawing.
                    override fun renderizar(contenido: EtiquetaContenido, layout: PlantillaLayout, anchoPx: Int, altoPx: Int) =
                        ImageBitmap(
                            anchoPx.coerceAtMost(400),
                            altoPx.coerceAtMost(400),
                        )
                },
                layout = PlantillaLayout.porDefecto(CamposEtiqueta(), TamanoEtiqueta.CUARENTA_30MM),
                layoutOriginal = PlantillaLayout.porDefecto(CamposEtiqueta(), TamanoEtiqueta.CUARENTA_30MM),
                contenido = EtiquetaContenido(
                    nombre = "Producto de ejemplo",
                    precio = "$24.50",
                    codigoBarras = "7501234567890",
                    unidadAbreviatura = "kg",
                    nombrePresentacion = "Caja", textoLibre = "",
                ),
                textoLibre = "Texto libre",
                onTextoLibreChange = {},
                onLayoutChange = {},
                onCerrar = {},
                onGuardar = {},
            )
        }
    }
}
