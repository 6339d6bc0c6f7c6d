package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.util.Locale

// Helpers of the unit selector: the list item key and selection handlers,
// the new-unit form's field handlers and buttons, and the remove button of
// the unit field.

/** Límites de campo. */
private const val MAX_NOMBRE = 100
/**
 * Abbreviations are capped at 4 characters, e.g. "KILO" is accepted whole.
 */
private const val MAX_ABREVIATURA = 4
private const val MAX_DESCRIPCION = 500

// ── Lista de resultados ─────────────────────────────────────────────────────────────────────────

private fun listaUnidadesClave(i: Int, u: UnidadMedidaComboResponse): Long = u.id

private fun LazyListScope.listaUnidadesItems(
    filtradas: List<UnidadMedidaComboResponse>,
    showConfirmButtons: Boolean,
    seleccionadaId: Long?,
    resaltada: MutableState<Long?>,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    marcadaId: MutableState<Long?>,
    foco: FocusRequester
) {
    // Each item is keyed by the unit id, so the list must not hold two units with the same id;
    // Compose rejects duplicate keys.
    itemsIndexed(filtradas, key = ::listaUnidadesClave) { _, u ->
        // With confirm buttons a click only marks the unit; otherwise it is chosen at once.
        val elegida = if (showConfirmButtons) marcadaId.value == u.id else seleccionadaId == u.id
        UnidadFila(
            u = u,
            resaltada = resaltada.value == u.id,
            elegida = elegida,
            onClick = {
                resaltada.value = u.id
                if (showConfirmButtons) marcadaId.value = u.id else onElegir(u)
                foco.requestFocus()
            }
        )
    }
}

/** Elige la unidad marcada, si sigue en la lista. */
private fun listaUnidadesSeleccionar(
    state: ProductoUiState,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    marcadaId: MutableState<Long?>
) {
    // Searches the full state.unidades, not the filtered list, so a marked unit is still chosen
    // after the filter hides it. A null mark matches nothing.
    val objetivo = state.unidades.firstOrNull { it.id == marcadaId.value }
    if (objetivo != null) onElegir(objetivo)
}

// ── Formulario de nueva unidad ──────────────────────────────────────────────────────────────────

private fun nuevaUnidadContenidoCrear(
    ocupado: Boolean,
    callbacks: UnidadMedidaCallbacks,
    nombre: MutableState<String>,
    abreviatura: MutableState<String>,
    codigo: MutableState<String>,
    descripcion: MutableState<String>
) {
    // Nothing is sent while busy or when name or abbreviation is blank; code and description may
    // be empty.
    if (!ocupado && nombre.value.isNotBlank() && abreviatura.value.isNotBlank()) {
        callbacks.onCrear(nombre.value, abreviatura.value, codigo.value, descripcion.value)
    }
}

@Composable
private fun NuevaUnidadContenidoVolver(onVolver: () -> Unit, ocupado: Boolean, cs: ColorScheme) {
    AppIconButton(onVolver, enabled = !ocupado) {
        AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurface)
    }
}

private fun nuevaUnidadContenidoAlCambiarNombre(nombre: MutableState<String>, valor: String) {
    // Uppercasing with Locale.ROOT gives the same result on any device locale. Truncation comes
    // after uppercasing because uppercasing can lengthen a string, as "ß" becomes "SS".
    nombre.value = valor.uppercase(Locale.ROOT).take(MAX_NOMBRE)
}

private fun nuevaUnidadContenidoAlCambiarAbreviatura(abreviatura: MutableState<String>, valor: String) {
    abreviatura.value = sinEspacios(valor, MAX_ABREVIATURA)
}

private fun nuevaUnidadContenidoAlCambiarCodigo(codigo: MutableState<String>, valor: String) {
    // The code field is capped at 20 characters, a literal with no named constant.
    codigo.value = sinEspacios(valor, 20)
}

private fun nuevaUnidadContenidoAlCambiarDescripcion(descripcion: MutableState<String>, valor: String) {
    // The description keeps its case and spaces; it is only capped at 500 characters.
    descripcion.value = valor.take(MAX_DESCRIPCION)
}

/** Contenido del botón "Crear": indicador de progreso mientras está ocupado. */
@Composable
private fun NuevaUnidadContenidoBoton(ocupado: Boolean, cs: ColorScheme) {
    // The label "Crear" stays visible; the progress indicator and gap are only placed before it
    // while busy.
    if (ocupado) {
        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
        Spacer(Modifier.width(Dimens.spaceMedium))
    }
    AppText("Crear")
}

// ── Botón ícono "quitar" dentro del campo ───────────────────────────────────────────────────────

@Composable
private fun CampoUnidadMedidaQuitar(onQuitar: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    AppIconButton(onQuitar, enabled = enabled) {
        AppIcon(
            AppIcons.close,
            "Quitar",
            Modifier.size(Dimens.smallIconSize),
            cs.onSurfaceVariant
        )
    }
}
