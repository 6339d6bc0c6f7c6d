package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

@Composable
private fun ColumnScope.Listado(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
) {
    // With data already loaded, a refresh error is shown as a banner above the list
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            isRefreshing = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    // Any open panel (create, edit or detail) makes the table and its shimmer use the narrower
    // column set.
    val compacta = state.panelMode != PropiedadPanelMode.NONE
    val filtrados = state.itemsFiltrados

    when {
        // Branch order matters: the full-screen error only applies before the first load, the
        // shimmer covers the rest of that phase, and only loaded states reach the empty checks
        // below.
        !state.cargado && state.error != null -> ErrorStateView(
            mensaje = state.error, onReintentar = actions.refresh, modifier = Modifier.fillMaxSize(),
        )
        !state.cargado -> ShimmerTabla(
            filas = 10, columnas = columnasShimmerPropiedad(compacta), styleCelda = InicioFilaShimmer.MINIATURA,
            modifier = Modifier.fillMaxSize(),
        )
        // Checked before the filtered list, so an empty catalogue and a search that hides
        // everything get different messages and actions.
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.tune,
            titulo = "Aún no hay propiedades",
            descripcion = "Crea atributos como Talla, Color o Sabor para tus productos.",
            accion = if (permisos.gestionar) "Crear propiedad" else null,
            onAccion = if (permisos.gestionar) actions.nueva else null,
            modifier = Modifier.fillMaxSize(),
        )
        // Clearing the search is offered whatever the permission, since it only changes local
        // filtering.
        filtrados.isEmpty() -> EmptyStateView(
            icon = AppIcons.tune,
            titulo = "Sin resultados",
            descripcion = "Ninguna propiedad coincide con la búsqueda o el filtro.",
            accion = "Limpiar búsqueda",
            onAccion = actions.limpiarBusqueda,
            modifier = Modifier.fillMaxSize(),
        )
        else -> {
            // weight(1f) lets the table take the remaining height, leaving room for the count
            // footer below it.
            RecargaListaBox(
                refreshing = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                PropiedadesTabla(
                    items = filtrados,
                    state = state,
                    compacta = compacta,
                    permisos = permisos,
                    actions = actions,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            AppText(
                text = "${state.items.size} propiedades registradas",
                modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = AppTheme.typography.labelMedium,
            )
        }
    }
}

// ── Guards destructivos ────────────────────────────────────────────────────────
@Composable
private fun EliminarFisicoDialog(
    nombre: String,
    enviando: Boolean,
    error: String?,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While the delete is being sent, outside taps, the FAB and the cancel button cannot close the
    // dialog, so it stays open until the request ends.
    AppDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        maxWidth = 480.dp,
        dismissOnFabPress = !enviando,
        autoCloseAllOnFabPress = !enviando,
    ) {
        AppDialogConfig(
            title = "Eliminar propiedad",
            icon = AppIcons.deleteForever,
            tone = AppDialogConfigTone.DANGER,
            scrollableContent = false,
            onPrimary = onConfirmar,
            isLoading = enviando,
            primaryEnabled = !enviando,
            secondaryEnabled = !enviando,
            onSecondary = if (!enviando) onDismiss else null,
        ) {
            AppTextSoft(
                text = "Esta acción es irreversible. ¿Eliminar \"$nombre\" definitivamente?",
                color = cs.onSurface,
            )
            // A failed delete keeps the dialog open and shows the error here, so the user can
            // retry or cancel.
            if (error != null) {
                ComponentUi.ErrorBanner(
                    texto = error,
                    modifier = Modifier.padding(top = Dimens.spaceSmall),
                )
            }
        }
    }
}

@Composable
private fun PropiedadEnUsoDialog(
    enUso: PropiedadEnUso,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppDialog(onDismissRequest = onDismiss, maxWidth = 520.dp) {
        OtpModalScaffold(
            title = "La propiedad \"${enUso.propiedad.nombre}\" está en uso",
            onJustificar = null,
            primaryLabel = "Cerrar",
            onPrimary = onDismiss,
            scrollableContent = true,
            onSecondary = null,
        ) {
            AppTextSoft(
                text = "En ${enUso.uso.productosAfectados} producto(s).",
                color = cs.onSurfaceVariant,
            )
            // At most five products are listed; productosAfectados above still gives the full
            // count.
            enUso.uso.ejemplos.take(5).forEach { ej ->
                ContentScaffold(
                    section = {
                        AppText(text = ej.nombre, style = ty.labelLarge)
                        AppText(
                            text = "SKU ${ej.sku ?: "—"} · ${ej.cantidad} ${ej.presentacion ?: ""}",
                            color = cs.onSurfaceVariant,
                            style = ty.bodySmall,
                        )
                    },
                )
            }
            AppText(
                text = enUso.uso.mensaje ?: "Desvincula esta propiedad de los productos afectados y luego elimínala del catálogo real.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
    }
}

/**
 * Sample data with one property of each tipo (LISTA, NUMERO, BOOLEANO, COLOR, TEXTO), one of them
 * inactive and only TALLA with options.
 */
internal fun propiedadesEjemplo(): List<PropiedadProductoResponse> {
    return listOf(
        PropiedadProductoResponse(
            id = 1,
            nombre = "TALLA",
            tipo = "LISTA",
            visibleComprador = true,
            activo = true,
            valoresOpciones = listOf(
                PropiedadOpcionResponse(id = 1, idAtributo = 1L, valor = "S", orden = 0),
                PropiedadOpcionResponse(id = 2, idAtributo = 1L, valor = "M", orden = 1),
                PropiedadOpcionResponse(id = 3, idAtributo = 1L, valor = "L", orden = 2),
            ),
        ),
        PropiedadProductoResponse(
            id = 2,
            nombre = "PESO",
            tipo = "NUMERO",
            unidad = "kg",
            activo = true,
        ),
        PropiedadProductoResponse(
            id = 3,
            nombre = "ORGÁNICO",
            tipo = "BOOLEANO",
            activo = true,
        ),
        PropiedadProductoResponse(
            id = 4,
            nombre = "COLOR",
            tipo = "COLOR",
            activo = true,
        ),
        PropiedadProductoResponse(
            id = 5,
            nombre = "MATERIAL",
            tipo = "TEXTO",
            activo = false,
        ),
    )
}

/**
 * selectedId = 1 selects TALLA, the only sample with options, so the detail shows its three
 * values.
 */
@Preview(name = "Propiedades con detalle", widthDp = 1280, heightDp = 800)
@Composable
private fun PropiedadesPreview() {
    TiendaAppSaaSTheme {
        PropiedadesScreen(
            state = PropiedadesUiState(
                isLoading = false,
                cargado = true,
                items = propiedadesEjemplo(),
                selectedId = 1,
            ),
            actions = PropiedadesActions(
                selectRow = {},
                refresh = {},
                nueva = {},
                editar = {},
                setSearch = {},
                setTipo = {},
                setActivo = {},
                limpiarBusqueda = {},
                cambiarOrden = {},
                limpiarOrden = {},
                setFiltrosAplicados = {},
                limpiarFiltros = {},
                save = {},
                cancelPanel = {},
                setDetalleOpen = {},
                irNuevaOpcion = {},
                desvincular = {},
                solicitarEliminacionPropiedad = {},
                editarOpcion = {},
                eliminarOpcion = {},
            ),
            permisos = PropiedadFilaPermisos(gestionar = true),
            setMode = { {} },
            columnaValorWideOverride = null,
        )
    }
}

@Preview(name = "Nueva propiedad oscuro", widthDp = 1280, heightDp = 900)
@Composable
private fun PropiedadesCrearPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        // panelMode CREATE opens the create panel, which also switches the list to the compact
        // columns.
        PropiedadesScreen(
            state = PropiedadesUiState(
                isLoading = false,
                cargado = true,
                items = propiedadesEjemplo(),
                panelMode = PropiedadPanelMode.CREATE,
            ),
            actions = PropiedadesActions(
                selectRow = {},
                refresh = {},
                nueva = {},
                editar = {},
                setSearch = {},
                setTipo = {},
                setActivo = {},
                limpiarBusqueda = {},
                cambiarOrden = {},
                limpiarOrden = {},
                setFiltrosAplicados = {},
                limpiarFiltros = {},
                save = {},
                cancelPanel = {},
                setDetalleOpen = {},
                irNuevaOpcion = {},
                desvincular = {},
                solicitarEliminacionPropiedad = {},
                editarOpcion = {},
                eliminarOpcion = {},
            ),
            permisos = PropiedadFilaPermisos(gestionar = true),
            setMode = { {} },
            columnaValorWideOverride = null,
        )
    }
}
