/*
 * Shows a full-screen panel for one department's properties, where the user can see and remove the
 * assigned ones or pick new ones to add. All loading and changes go through DepartamentoViewModel,
 * and the panel reads the loading, error, submitting and list fields from its collected uiState.
 * Local state holds only the current mode (LISTA or AGREGAR) and the set of property ids ticked
 * while adding. The top bar's callbacks switch the mode and send the selection to the view model.
 * The body shows, in priority order, a spinner, an error with retry, or the list for the current
 * mode.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.AsignarPropiedadesTopBar
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.EmptyPropiedadesState
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.ModoPropiedades
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.PropiedadAsignadaRow
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.PropiedadDisponibleRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Overlay de pantalla completa para gestionar las propiedades de un
 * departamento. Usa los mismos componentes visuales que las propiedades de
 * categoría (de [com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui]).
 */
@Composable
fun AsignarPropiedadesDepartamentoOverlay(
    departamentoId: Long,
    nombreDepartamento: String,
    viewModel: DepartamentoViewModel,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // collectAsState recomposes the overlay on every new emission, so lists and flags updated
    // after an assign or remove call appear here without any manual refresh.
    val uiState by viewModel.uiState.collectAsState()
    // The mode is remembered only for this composition, so each time the overlay enters
    // composition it starts in LISTA.
    var modo by remember { mutableStateOf(ModoPropiedades.LISTA) }
    // The selection holds property ids. Each toggle replaces the immutable Set with a new one, so
    // the state write is seen and triggers recomposition.
    var seleccionAgregar by remember { mutableStateOf(setOf<Long>()) }

    // The effect is keyed on departamentoId. The load runs on first composition and again only if
    // the id changes, not on every recomposition.
    LaunchedEffect(departamentoId) {
        viewModel.cargarPropiedadesDepartamento(departamentoId)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        AsignarPropiedadesTopBar(
            titulo = "Propiedades de $nombreDepartamento",
            modo = modo,
            seleccionCount = seleccionAgregar.size,
            isSubmitting = uiState.isSubmittingPropiedades,
            onBack = {
                if (modo == ModoPropiedades.AGREGAR) {
                    // Going back from AGREGAR returns to the list without sending the selection.
                    // The stale ids stay in the set until onAgregarClick clears them.
                    modo = ModoPropiedades.LISTA
                } else {
                    // In LISTA, back closes the whole overlay through the caller's onDismiss.
                    onDismiss()
                }
            },
            onAgregarClick = {
                seleccionAgregar = emptySet()
                modo = ModoPropiedades.AGREGAR
            },
            onConfirmarAgregar = {
                viewModel.asignarPropiedadesDepartamento(
                    departamentoId = departamentoId,
                    propiedadesIds = seleccionAgregar.toList()
                )
                modo = ModoPropiedades.LISTA
            },
            puedeAgregar = !uiState.isLoadingPropiedades && uiState.errorPropiedades == null
        )

        // weight(1f) gives the body all the height left below the top bar inside the full-size
        // Column.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // The order of branches matters: loading is tested first, so the spinner wins even if
            // an earlier error is still set. The error view appears only once loading has
            // finished.
            when {
                uiState.isLoadingPropiedades -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(28.dp)
                        )
                    }
                }

                uiState.errorPropiedades != null -> {
                    // The non-null assertion relies on the branch condition just checked. Retry
                    // repeats the same load call that the LaunchedEffect makes on entry.
                    ErrorSeccionView(
                        message = uiState.errorPropiedades!!,
                        onRetry = { viewModel.cargarPropiedadesDepartamento(departamentoId) },
                        false,
                        modifier = Modifier.padding(Dimens.dialogContentPadding)
                    )
                }

                else -> {
                    // Both modes share this one scrollable column, so the explanation text and
                    // every row scroll together rather than as a lazy list.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                horizontal = Dimens.dialogContentPadding,
                                vertical = Dimens.spaceMedium
                            ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                    ) {
                        // LISTA renders propiedadesAsignadas and AGREGAR renders
                        // propiedadesDisponibles. Switching mode only changes which list is read,
                        // with no new load.
                        when (modo) {
                            ModoPropiedades.LISTA -> {
                                AppText(
                                    text = "Propiedades que se piden al crear un producto de este departamento.",
                                    color = cs.onSurfaceVariant,
                                    style = AppTheme.typography.bodySmall
                                )

                                // With no assigned properties, the default empty state replaces
                                // the rounded card.
                                if (uiState.propiedadesAsignadas.isEmpty()) {
                                    EmptyPropiedadesState()
                                } else {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(AppTheme.shapes.large)
                                            .background(cs.surface)
                                    ) {
                                        uiState.propiedadesAsignadas.forEachIndexed { index, prop ->
                                            PropiedadAsignadaRow(
                                                prop,
                                                false,
                                                {
                                                    // Removal is sent straight to the view model for
                                                    // this department and property. The row's visual
                                                    // update comes back through uiState, not through
                                                    // local state.
                                                    viewModel.quitarPropiedadDepartamento(
                                                        departamentoId = departamentoId,
                                                        propiedadId = prop.propiedadId
                                                    )
                                                },
                                                !uiState.isSubmittingPropiedades
                                            )
                                            // A divider goes only between rows. For 3 properties
                                            // lastIndex is 2, so dividers follow indices 0 and 1
                                            // but not 2.
                                            if (index < uiState.propiedadesAsignadas.lastIndex) {
                                                AppDivider()
                                            }
                                        }
                                    }
                                }
                            }

                            ModoPropiedades.AGREGAR -> {
                                // An empty available list shows a custom message instead of rows
                                // to tick.
                                if (uiState.propiedadesDisponibles.isEmpty()) {
                                    EmptyPropiedadesState(
                                        texto = "No hay más propiedades por asignar."
                                    )
                                } else {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(AppTheme.shapes.large)
                                            .background(cs.surface)
                                    ) {
                                        // Each row's checked state is derived from membership in
                                        // seleccionAgregar, so the ticks follow the set rather
                                        // than any flag on the property itself.
                                        uiState.propiedadesDisponibles.forEachIndexed { index, prop ->
                                            PropiedadDisponibleRow(
                                                propiedad = prop,
                                                checked = prop.id in seleccionAgregar,
                                                onToggle = {
                                                    seleccionAgregar = if (prop.id in seleccionAgregar) {
                                                        // Toggling an id already in the set removes it, so a
                                                        // selection of {4} becomes {} after tapping property
                                                        // 4.
                                                        seleccionAgregar - prop.id
                                                    } else {
                                                        // Otherwise the id is added, so a selection of {4}
                                                        // becomes {4, 7} after tapping property 7.
                                                        seleccionAgregar + prop.id
                                                    }
                                                }
                                            )
                                            // The same between-rows divider rule applies to the
                                            // available list.
                                            if (index < uiState.propiedadesDisponibles.lastIndex) {
                                                AppDivider()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
