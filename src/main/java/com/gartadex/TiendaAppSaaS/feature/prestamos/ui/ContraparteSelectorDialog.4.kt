package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

fun setElegida(elegida: MutableState<ContraparteUiModel?>, model: ContraparteUiModel?) {
    elegida.value = model
}

@Composable
private fun volverButton(
    onLimpiarPersonaError: () -> Unit,
    isCreandoPersona: Boolean,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    nuevaPersona: MutableState<Boolean>,
    colorScheme: ColorScheme
) {
    // Going back is disabled while a person is being created.
    AppIconButton(
        { volverALista(onLimpiarPersonaError, nuevoNombre, nuevoTelefono, nuevaPersona) },
        Modifier,
        !isCreandoPersona
    ) {
        AppIcon(AppIcons.arrowBack, "Volver", Modifier, colorScheme.primary)
    }
}

// Vuelve del formulario de persona nueva a la lista, limpiando lo escrito y el error.
fun volverALista(
    onLimpiarPersonaError: () -> Unit,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    nuevaPersona: MutableState<Boolean>
) {
    setNuevoNombre(nuevoNombre, "")
    setNuevoTelefono(nuevoTelefono, "")
    onLimpiarPersonaError()
    // Fields and error are cleared before the form is hidden, so reopening it starts empty.
    setNuevaPersona(nuevaPersona, false)
}

@Composable
private fun refreshButton(
    onRefresh: () -> Unit,
    isLoading: Boolean,
    isRefreshing: Boolean,
    colorScheme: ColorScheme
) {
    // Disabled while a load or refresh is running, so refreshes cannot overlap.
    AppIconButton(onRefresh, Modifier, !isLoading && !isRefreshing) {
        AppIcon(AppIcons.refresh, "Actualizar lista", Modifier, colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun cerrarButton(onDismiss: () -> Unit, isCreandoPersona: Boolean, colorScheme: ColorScheme) {
    AppIconButton(onDismiss, Modifier, !isCreandoPersona) {
        AppIcon(AppIcons.close, "Cerrar", Modifier, colorScheme.onSurfaceVariant)
    }
}

private fun nombreChanged(
    onLimpiarPersonaError: () -> Unit,
    nuevoNombre: MutableState<String>,
    nombre: String
): Unit {
    // Caps the name at 150 characters. Each edit clears the previous error.
    setNuevoNombre(nuevoNombre, nombre.take(150))
    onLimpiarPersonaError()
    return Unit
}

private fun telefonoChanged(nuevoTelefono: MutableState<String>, telefono: String): Unit {
    // Caps the phone at 20 characters. Unlike the name, editing it leaves any error shown.
    setNuevoTelefono(nuevoTelefono, telefono.take(20))
    return Unit
}

internal fun getFoco(foco: MutableState<Int>): Int {
    return foco.value
}

internal fun setFoco(foco: MutableState<Int>, i: Int) {
    foco.value = i
}

private fun getCreandoPrevio(creandoPrevio: MutableState<Boolean>): Boolean {
    return creandoPrevio.value
}

private fun setCreandoPrevio(creandoPrevio: MutableState<Boolean>, z: Boolean) {
    creandoPrevio.value = z
}

private fun getRecienRegistrada(recienRegistrada: MutableState<String>): String {
    return recienRegistrada.value
}

private fun setRecienRegistrada(recienRegistrada: MutableState<String>, s: String) {
    recienRegistrada.value = s
}

private fun tipoLabel(contraparte: ContraparteTipo): String {
    return contraparte.labelCorto
}

@Composable
private fun RowScope.registrarButtonContent(isCreandoPersona: Boolean, colorScheme: ColorScheme) {
    // Shows a 16dp spinner in place of the label while a creation is running.
    if (isCreandoPersona) {
        AppCircularProgressIndicator(
            Modifier.size(16.dp),
            colorScheme.onPrimary,
            Dimens.progressStroke
        )
    } else {
        AppText("Registrar")
    }
}

private fun seleccionarAction(
    onSeleccionar: (ContraparteUiModel) -> Unit,
    elegida: MutableState<ContraparteUiModel?>
): Unit {
    val model: ContraparteUiModel? = getElegida(elegida)
    // With nothing chosen, selecting does nothing.
    if (model != null) {
        onSeleccionar(model)
    }
    return Unit
}

private fun tabSelected(
    onTabChange: (ContraparteTipo) -> Unit,
    query: MutableState<String>,
    t: ContraparteTipo
): Unit {
    // The query is cleared before the tab changes, so the old text is not applied to the new tab's
    // list.
    setQuery(query, "")
    onTabChange(t)
    return Unit
}

private fun queryChanged(query: MutableState<String>, texto: String): Unit {
    setQuery(query, texto)
    return Unit
}

internal fun registrar(
    isCreandoPersona: Boolean,
    onCrearPersona: ((String, String) -> Unit)?,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>
) {
    // Does nothing when the name is blank, a creation is already running, or there is no callback.
    // The phone may be empty after trimming.
    if (!getNuevoNombre(nuevoNombre).isBlank() && !isCreandoPersona && onCrearPersona != null) {
        onCrearPersona(
            getNuevoNombre(nuevoNombre).trim(),
            getNuevoTelefono(nuevoTelefono).trim()
        )
    }
}

// Abre el formulario de persona nueva con el texto buscado como nombre inicial.
private fun registrarAction(
    onLimpiarPersonaError: () -> Unit,
    query: MutableState<String>,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    nuevaPersona: MutableState<Boolean>
): Unit {
    // Trims before cutting to 150, the same cap that nombreChanged keeps, so a prefilled name
    // never exceeds what typing allows.
    setNuevoNombre(nuevoNombre, getQuery(query).trim().take(150))
    setNuevoTelefono(nuevoTelefono, "")
    onLimpiarPersonaError()
    setNuevaPersona(nuevaPersona, true)
    return Unit
}

private fun contraparteItems(
    filtradas: List<ContraparteUiModel>,
    foco: MutableState<Int>,
    elegida: MutableState<ContraparteUiModel?>,
    focoBusqueda: FocusRequester,
    lazyColumn: LazyListScope
): Unit {
    // Keys join tipo and id, so two contrapartes of different tipo with the same id stay distinct.
    // Compose rejects duplicate keys in a lazy list.
    lazyColumn.itemsIndexed(
        filtradas,
        key = { _, contraparte -> contraparte.tipo.name + "_" + contraparte.id }
    ) { index, contraparte ->
        ContraparteItem(index, contraparte, foco, elegida, focoBusqueda)
    }
    return Unit
}
