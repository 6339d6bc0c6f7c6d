package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// ── Cuerpo ─────────────────────────────────────────────────────────────────

/**
 * Cuerpo del listado.
 * Distribuye el alto: el header toma lo suyo y el listado se ESTIRA con
 * `weight(1f)` dentro de un [BoxWithConstraints] que ocupa el resto.
 */
@Composable
private fun CajasFisicasContentBody(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    abierto: Boolean,
    panel: AperturaContenidoP,
) {
    // Sin el permiso de listado se ve un mensaje de "acceso restringido", no
    // la tabla ni los botones.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver las estaciones de cobro.",
            modifier = Modifier.fillMaxSize(),
        )
        // Returning here keeps the header, table and action buttons from being composed at all
        // when the list permission is missing.
        return
    }
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge,
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header stays unweighted and keeps its natural height. The weighted box below gets
        // only what remains.
        Header(state, actions, permisos)
        // `BoxWithConstraints` da a `CajasFisicasContentBoxBody` las restricciones
        // reales del espacio que queda bajo el header.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Passing `this` hands over the constraints scope, so the body can size itself from
            // the maxWidth and maxHeight left below the header.
            CajasFisicasContentBoxBody(abierto, panel, state, actions, permisos, this)
        }
    }
}

// ── Header ─────────────────────────────────────────────────────────────────

@Composable
private fun HeaderSearchIcon(cs: ColorScheme) {
    // A null contentDescription makes screen readers skip the icon, since it is decorative next to
    // the search field.
    AppIcon(
        AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant,
    )
}

// Tabla de cajas filtradas; abrir y editar delegan en las acciones con el id de la caja.
@Composable
private fun ListadoBoxContent(
    filtrados: List<CajaFisicaListResponse>,
    state: CajasFisicasUiState,
    compacta: Boolean,
    permisos: PermisosCajas,
    actions: CajasFisicasActions,
    recargaListaBox: BoxScope,
) {
    // Edit mode follows the edit permission alone. Both callbacks send only the caja's id to the
    // actions, not the whole row.
    CajasFisicasTabla(
        cajas = filtrados,
        selectedId = state.selectedId,
        compacta = compacta,
        editMode = permisos.editar,
        onAbrirCaja = { actions.abrirCaja(it.id) },
        onEditarCaja = { actions.editarCaja(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}
