/*
 * Shows the label-print dialog for one presentation, with every control bound to
 * EtiquetaImprimirViewModel's uiState and setters. Two pieces of state are kept locally: the typed
 * design name and the layout the free-design editor was opened from. While that editor is open it
 * replaces the print dialog entirely, and closing it returns here. The preview, the editor and the
 * print call all use the same contenido, built from datos and the current free text. Sheet
 * settings appear only for the HOJA destination, and closing is blocked while the view model
 * reports work in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.editor.EtiquetaDisenoContent
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.EtiquetaPreview
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.HojaPreview
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Diálogo para imprimir las etiquetas de una presentación: vista previa, plantilla o diseño
 * guardado, casillas, tamaño, destino (hoja PDF o etiquetadora) y cantidad.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EtiquetaImprimirDialog(
    vm: EtiquetaImprimirViewModel,
    renderizador: RenderizadorEtiqueta,
    datos: EtiquetaPresentacion,
    onCerrar: () -> Unit,
) {
    val state by vm.uiState.collectAsState()
    // Rebuilt on every recomposition, so editing textoLibre updates both the preview and the
    // content sent by imprimir at once.
    val contenido = datos.contenido(state.textoLibre)
    // Empty means nothing has been typed yet; the name field and Guardar then use
    // state.nombreDisenoGuardado.
    var nombreDiseno by remember { mutableStateOf("") }
    // Editor del diseño libre, con el layout que había al abrirlo como referencia de cambios.
    var editandoDesde by remember { mutableStateOf<PlantillaLayout?>(null) }

    // While a baseline layout is set, only the editor is composed; the early return skips the
    // print dialog.
    editandoDesde?.let { original ->
        AppDialog(onDismissRequest = { editandoDesde = null }, maxWidth = 960.dp) {
            Column(Modifier.padding(Dimens.spaceLarge).heightIn(max = 720.dp)) {
                // The editor works on state.layoutEfectivo through vm::setLayout and receives the
                // captured layout as layoutOriginal. onSinPermisoGuardar is null when the user may
                // save, and the warning action otherwise.
                EtiquetaDisenoContent(
                    renderizador = renderizador,
                    layout = state.layoutEfectivo,
                    layoutOriginal = original,
                    contenido = contenido,
                    textoLibre = state.textoLibre,
                    onTextoLibreChange = vm::setTextoLibre,
                    onLayoutChange = vm::setLayout,
                    onCerrar = { editandoDesde = null },
                    onGuardar = vm::guardarDiseno,
                    guardando = state.guardandoDiseno,
                    errorGuardar = state.errorGuardarDiseno,
                    nombreInicial = state.nombreDisenoGuardado,
                    onSinPermisoGuardar = if (vm.puedeGuardarDisenos) null else vm::avisarSinPermisoGuardar,
                )
            }
        }
        return
    }
    // Dismissal is ignored while state.trabajando is true.
    AppDialog(onDismissRequest = { if (!state.trabajando) onCerrar() }, maxWidth = 640.dp) {
        Column(
            Modifier.padding(Dimens.spaceLarge).heightIn(max = 720.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText("Imprimir etiqueta", style = AppTheme.typography.titleLarge)
            // A blank presentation name falls back to the unit name; with a blank
            // nombrePresentacion and unidadNombre "Caja", the line reads "name · Caja · price".
            AppText("${datos.nombreProducto} · ${datos.nombrePresentacion.ifBlank { datos.unidadNombre }} · ${datos.precio}")
            // Both conditions are needed: if verPreviewHoja is still on, switching to TERMICA
            // falls back to the single-label preview.
            if (state.verPreviewHoja && state.destino == DestinoImpresion.HOJA) {
                HojaPreview(
                    renderizador, contenido, state.layoutEfectivo, state.tamanoEtiqueta, state.tamanoHoja,
                    state.cantidadInt, state.guiasCorte, state.estiloGuia, Modifier.fillMaxWidth(),
                )
            } else {
                EtiquetaPreview(renderizador, contenido, state.layoutEfectivo, Modifier.align(Alignment.CenterHorizontally))
            }

            Seccion("Destino")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppFilterChip(state.destino == DestinoImpresion.HOJA, { vm.setDestino(DestinoImpresion.HOJA) }, { AppText("Hoja (PDF)") })
                AppFilterChip(state.destino == DestinoImpresion.TERMICA, { vm.setDestino(DestinoImpresion.TERMICA) }, { AppText("Etiquetadora") })
            }
            if (state.destino == DestinoImpresion.TERMICA) {
                // Checking takes priority over the result. A null or false etiquetadoraConectada
                // both read as not found, and a non-null model is appended, giving "Etiquetadora
                // lista: M" for a model M.
                AppText(
                    when {
                        state.verificandoEtiquetadora -> "Buscando la etiquetadora…"
                        state.etiquetadoraConectada == true -> "Etiquetadora lista${state.etiquetadoraModelo?.let { ": $it" }.orEmpty()}"
                        else -> "No se encontró una etiquetadora"
                    },
                )
                AppTextButton(onClick = { vm.verificarEtiquetadora() }) { AppText("Volver a buscar") }
            }

            Seccion("Plantilla")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // Preset chips are marked by plantillaId and saved-design chips by
                // disenoGuardadoUuid, which are two separate fields of the state.
                PlantillaEtiqueta.PRECONFIGURADAS.forEach { p ->
                    AppFilterChip(state.plantillaId == p.id, { vm.aplicarPlantilla(p) }, { AppText(p.nombre) })
                }
                state.disenosGuardados.forEach { d ->
                    AppFilterChip(state.disenoGuardadoUuid == d.uuid, { vm.cargarDisenoGuardado(d) }, { AppText(d.nombre) })
                }
            }
            // Reads vm.uiState.value after activarDisenoCustom, not the state captured for this
            // composition, so the editor's baseline is the layout as it stands once that call has
            // run.
            AppTextButton(onClick = { vm.activarDisenoCustom(); editandoDesde = vm.uiState.value.layoutEfectivo }) { AppText("Editar diseño") }
            state.errorDisenos?.let { AppText(it, color = AppTheme.colorScheme.error) }

            Seccion("Casillas")
            Casilla("Nombre", state.campos.mostrarNombre, vm::setMostrarNombre)
            Casilla("Precio", state.campos.mostrarPrecio, vm::setMostrarPrecio)
            Casilla("Unidad de medida", state.campos.mostrarUnidadNombre, vm::setMostrarUnidadNombre)
            Casilla("Abreviatura de la unidad", state.campos.mostrarUnidadAbreviatura, vm::setMostrarUnidadAbreviatura)
            Casilla("Texto libre", state.campos.mostrarTextoLibre, vm::setMostrarTextoLibre)
            // The free-text field appears only while its switch is on; the same textoLibre feeds
            // contenido.
            if (state.campos.mostrarTextoLibre) {
                AppTextField(state.textoLibre, vm::setTextoLibre, Modifier.fillMaxWidth(), label = "Texto libre")
            }

            Seccion("Tamaño de la etiqueta")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // A preset chip is marked only while custom size is off, so with custom on no
                // preset shows as selected.
                state.presetsDisponibles.forEach { t ->
                    AppFilterChip(!state.usarCustom && state.presetSeleccionado == t, { vm.seleccionarPreset(t) }, { AppText(t.etiqueta) })
                }
            }
            Casilla("Tamaño personalizado (mm)", state.usarCustom, vm::activarCustom)
            if (state.usarCustom) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    // Width and height are kept as text. Validity is one flag for the pair, so
                    // both fields show an error together when customValido is false.
                    AppTextField(state.anchoCustom, vm::setAnchoCustom, Modifier.width(140.dp), label = "Ancho", isError = !state.customValido)
                    AppTextField(state.altoCustom, vm::setAltoCustom, Modifier.width(140.dp), label = "Alto", isError = !state.customValido)
                }
            }

            // Sheet size, full-sheet preview and cut guides apply only to the HOJA destination and
            // are hidden for the label printer.
            if (state.destino == DestinoImpresion.HOJA) {
                Seccion("Hoja")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    TamanoHoja.entries.forEach { h ->
                        AppFilterChip(state.tamanoHoja == h, { vm.setTamanoHoja(h) }, { AppText(h.etiqueta) })
                    }
                }
                Casilla("Ver la hoja completa", state.verPreviewHoja, vm::setVerPreviewHoja)
                Casilla("Guías de corte", state.guiasCorte, vm::setGuiasCorte)
                // The guide-style chips appear only while guides are turned on.
                if (state.guiasCorte) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                        AppFilterChip(state.estiloGuia == EstiloGuiaCorte.LINEAS, { vm.setEstiloGuia(EstiloGuiaCorte.LINEAS) }, { AppText("Líneas") })
                        AppFilterChip(state.estiloGuia == EstiloGuiaCorte.RECUADRO, { vm.setEstiloGuia(EstiloGuiaCorte.RECUADRO) }, { AppText("Recuadro") })
                    }
                }
                // The count per sheet and the number of sheets come from state.layout, not from
                // the layoutEfectivo used by the previews.
                AppText("${state.layout.porHoja} por hoja · ${state.layout.paginas} hoja(s)")
            }
            // cantidad stays as raw text here; the sheet preview uses state.cantidadInt instead.
            AppTextField(state.cantidad, vm::setCantidad, Modifier.width(160.dp), label = "Cantidad")

            Seccion("Guardar diseño")
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // Shows the typed name or, while nothing is typed, the saved one, so erasing all
                // the text brings the saved name back into the field.
                AppTextField(nombreDiseno.ifEmpty { state.nombreDisenoGuardado }, { nombreDiseno = it }, Modifier.width(260.dp), label = "Nombre del diseño")
                // Permission is checked on click: without it, the view model's warning runs
                // instead of a save. The name follows the same fallback as the field.
                AppTextButton(
                    onClick = {
                        if (vm.puedeGuardarDisenos) vm.guardarDiseno(nombreDiseno.ifEmpty { state.nombreDisenoGuardado })
                        else vm.avisarSinPermisoGuardar()
                    },
                    enabled = !state.guardandoDiseno,
                ) { AppText("Guardar") }
            }
            state.errorGuardarDiseno?.let { AppText(it, color = AppTheme.colorScheme.error) }

            // Only Exito and Error show a message; any other estado shows nothing.
            when (val e = state.estado) {
                is EstadoEtiqueta.Exito -> AppText(e.mensaje, color = AppTheme.colorScheme.primary)
                is EstadoEtiqueta.Error -> AppText(e.mensaje, color = AppTheme.colorScheme.error)
                else -> Unit
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                AppTextButton(onClick = onCerrar, enabled = !state.trabajando) { AppText("Cerrar") }
                // Prints exactly the contenido shown in the preview, together with the
                // presentation id. The button is disabled and relabelled while work is in
                // progress.
                AppButton(
                    onClick = { vm.imprimir(contenido, datos.presentacionId) },
                    enabled = !state.trabajando,
                    text = if (state.trabajando) "Imprimiendo…" else "Imprimir",
                )
            }
        }
    }
}

@Composable
private fun Seccion(titulo: String) {
    AppText(titulo, style = AppTheme.typography.titleSmall)
}

/**
 * weight(1f) on the text pushes the switch to the end of the row.
 */
@Composable
private fun Casilla(texto: String, activo: Boolean, onCambio: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        AppText(texto, Modifier.weight(1f))
        AppSwitch(activo, onCambio)
    }
}
