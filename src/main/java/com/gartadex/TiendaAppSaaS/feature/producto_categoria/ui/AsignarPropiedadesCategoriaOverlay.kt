/*
 * Renders a full-screen overlay for viewing and editing the properties that a category asks for.
 * The view model owns the loaded data and the loading, error and submitting flags. Two pieces of
 * local state control the overlay: a mode, which is either a list or an add screen, and a set of
 * property ids chosen for adding. Properties are loaded first, keyed on the category id. The list
 * mode shows inherited rows, which are read-only, and the category's own rows, which can be
 * removed. The add mode lets the user check available properties and confirm them from the top
 * bar.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Results reach the screen only through the view model's uiState. The overlay never shows the
 * outcome of an action directly. onDismiss fires only when back is pressed while in list mode.
 */
@Composable
fun AsignarPropiedadesCategoriaOverlay(
    categoriaId: Long,
    nombreCategoria: String,
    nombreDepartamento: String,
    viewModel: CategoriaViewModel,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Each emission of uiState triggers recomposition, so the spinner, error and lists all follow
    // the view model's latest state.
    val uiState by viewModel.uiState.collectAsState()

    // The remember calls have no key, so changing categoriaId alone does not reset the mode or the
    // selection. They reset only when the overlay leaves composition.
    var modo by remember { mutableStateOf(ModoPropiedades.LISTA) }
    // The selection holds ids from propiedadesDisponibles. Because it is a Set, toggling the same
    // id twice cannot create duplicates.
    var seleccionAgregar by remember { mutableStateOf<Set<Long>>(emptySet()) }

    // This effect runs on first composition and again whenever categoriaId changes. That keeps the
    // loaded properties tied to the category currently shown.
    LaunchedEffect(categoriaId) {
        viewModel.cargarPropiedadesCategoria(categoriaId)
    }

    Column(Modifier.fillMaxSize()) {
        // Back first leaves add mode and only dismisses from list mode. Entering add mode clears
        // any earlier picks. Confirming sends the selection and switches back to the list at once,
        // without waiting for the submission. Adding is offered only once a load has finished
        // without error.
        AsignarPropiedadesTopBar(
            titulo = "Propiedades de $nombreCategoria",
            modo = modo,
            seleccionCount = seleccionAgregar.size,
            isSubmitting = uiState.isSubmittingPropiedades,
            onBack = {
                if (modo == ModoPropiedades.AGREGAR) modo = ModoPropiedades.LISTA else onDismiss()
            },
            onAgregarClick = {
                seleccionAgregar = emptySet()
                modo = ModoPropiedades.AGREGAR
            },
            onConfirmarAgregar = {
                viewModel.asignarPropiedadesCategoria(categoriaId, seleccionAgregar.toList())
                modo = ModoPropiedades.LISTA
            },
            puedeAgregar = !uiState.isLoadingPropiedades && uiState.errorPropiedades == null
        )

        // weight(1f) gives this body all the height left below the top bar.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The branch order sets priority: loading beats error, and error beats content. If
            // both flags are set, only the spinner shows.
            when {
                uiState.isLoadingPropiedades -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                }
                uiState.errorPropiedades != null -> {
                    // The non-null assertion depends on the branch condition just checked. Retry
                    // repeats the same load for this category.
                    ErrorSeccionView(
                        uiState.errorPropiedades!!,
                        { viewModel.cargarPropiedadesCategoria(categoriaId) },
                        false,
                        Modifier.padding(Dimens.dialogContentPadding)
                    )
                }
                else -> {
                    // verticalScroll composes every row at once rather than lazily. Long lists
                    // therefore cost more on each recomposition.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceMedium),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                    ) {
                        // The mode only swaps what appears inside the same scrolling column.
                        // Loading and error handling stay shared above it.
                        when (modo) {
                            ModoPropiedades.LISTA -> {
                                AppText(
                                    text = "Propiedades que se piden al crear un producto de esta categoría.",
                                    color = cs.onSurfaceVariant,
                                    style = AppTheme.typography.bodySmall
                                )
                                // One empty state is shown only when both lists are empty. If only
                                // the own list is empty, the own section shows its own empty state
                                // further down.
                                if (uiState.propiedadesHeredadas.isEmpty() && uiState.propiedadesPropias.isEmpty()) {
                                    EmptyPropiedadesState()
                                } else {
                                    if (uiState.propiedadesHeredadas.isNotEmpty()) {
                                        AppText(
                                            text = "Heredadas de $nombreDepartamento",
                                            color = cs.onSurfaceVariant,
                                            style = AppTheme.typography.labelLarge,
                                            modifier = Modifier.padding(top = Dimens.spaceSmall)
                                        )
                                        Column(
                                            modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(cs.surface)
                                        ) {
                                            // Inherited rows are locked and disabled, and their
                                            // remove action does nothing. They cannot be changed
                                            // from this screen.
                                            uiState.propiedadesHeredadas.forEachIndexed { i, prop ->
                                                PropiedadAsignadaRow(propiedad = prop, locked = true, onRemove = {}, enabled = false)
                                                // Dividers go only between rows. For example, with
                                                // three rows lastIndex is 2, so dividers follow
                                                // indices 0 and 1 and none follows the last row.
                                                if (i < uiState.propiedadesHeredadas.lastIndex) AppDivider()
                                            }
                                        }
                                    }

                                    // This heading appears whenever either list has entries, even
                                    // when the own list is empty.
                                    AppText(
                                        text = "Propias de esta categoría",
                                        color = cs.onSurfaceVariant,
                                        style = AppTheme.typography.labelLarge,
                                        modifier = Modifier.padding(top = Dimens.spaceSmall)
                                    )
                                    if (uiState.propiedadesPropias.isEmpty()) {
                                        EmptyPropiedadesState()
                                    } else {
                                        Column(
                                            modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(cs.surface)
                                        ) {
                                            // Removing calls the view model right away using
                                            // propiedadId, not id. Rows are disabled while
                                            // isSubmittingPropiedades is true, so no remove can be
                                            // tapped during a submission.
                                            uiState.propiedadesPropias.forEachIndexed { i, prop ->
                                                PropiedadAsignadaRow(
                                                    propiedad = prop,
                                                    locked = false,
                                                    onRemove = { viewModel.quitarPropiedadCategoria(categoriaId, prop.propiedadId) },
                                                    enabled = !uiState.isSubmittingPropiedades
                                                )
                                                if (i < uiState.propiedadesPropias.lastIndex) AppDivider()
                                            }
                                        }
                                    }
                                }
                            }

                            ModoPropiedades.AGREGAR -> {
                                // This message is shown when no available properties are left to
                                // add.
                                if (uiState.propiedadesDisponibles.isEmpty()) {
                                    EmptyPropiedadesState(texto = "No hay más propiedades por asignar.")
                                } else {
                                    Column(
                                        modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(cs.surface)
                                    ) {
                                        uiState.propiedadesDisponibles.forEachIndexed { i, prop ->
                                            val isSelected = prop.id in seleccionAgregar
                                            PropiedadDisponibleRow(
                                                propiedad = prop,
                                                checked = isSelected,
                                                onToggle = {
                                                    seleccionAgregar = if (prop.id in seleccionAgregar) seleccionAgregar - prop.id else seleccionAgregar + prop.id
                                                }
                                            )
                                            // The divider rule matches the assigned lists: a
                                            // divider goes between rows, never after the last one.
                                            if (i < uiState.propiedadesDisponibles.lastIndex) AppDivider()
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
