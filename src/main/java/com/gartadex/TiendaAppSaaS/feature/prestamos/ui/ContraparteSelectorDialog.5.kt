package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlidingTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Body of the counterpart picker. All dialog state lives in the caller's MutableState holders, so
 * switching modes here survives recomposition. It has two modes: the searchable list with tabs,
 * and the new-person form that replaces it. The header and footer are shared and change their
 * labels by mode.
 */
@Composable
private fun ContraparteSelectorDialogContent(
    nuevaPersona: MutableState<Boolean>,
    query: MutableState<String>,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    personaError: String?,
    isCreandoPersona: Boolean,
    onCrearPersona: ((String, String) -> Unit)?,
    onLimpiarPersonaError: () -> Unit,
    mostrarTabs: Boolean,
    tab: ContraparteTipo,
    onTabChange: (ContraparteTipo) -> Unit,
    onRefresh: () -> Unit,
    isLoading: Boolean,
    isRefreshing: Boolean,
    listaError: String?,
    items: List<Any>,
    filtradas: List<Any>,
    elegida: MutableState<Any?>,
    lista: LazyListState,
    focoBusqueda: FocusRequester,
    focoNombre: FocusRequester,
    onSeleccionar: (Any) -> Unit,
    onDismiss: () -> Unit,
    recienRegistrada: MutableState<String?>,
    foco: MutableState<Int>,
    subtitulo: String,
    cs: ColorScheme,
    ty: Typography
) {
    // Sale del formulario de nueva persona y vuelve a la lista.
    fun volverALista() {
        // Clears the draft and the error, so the form starts empty if it is reopened by any path
        // other than the create button.
        nuevaPersona.value = false
        nuevoNombre.value = ""
        nuevoTelefono.value = ""
        onLimpiarPersonaError()
    }

    fun crearPersona() {
        // Enter in the form and the button both end up here, so this guard repeats the button's
        // enabled rule. It blocks a second submit while one is running and blocks blank names.
        // With no onCrearPersona it does nothing.
        if (isCreandoPersona || nuevoNombre.value.isBlank()) return
        onCrearPersona?.invoke(nuevoNombre.value, nuevoTelefono.value)
    }

    // The max height caps the dialog, and fillMaxHeight stretches it up to that cap. The
    // weight(1f) areas below (form or list) take whatever height is left.
    Column(
        modifier = Modifier
            .heightIn(max = Dimens.DialogMaxHeight)
            .fillMaxHeight()
            .onPreviewKeyEvent { evt ->
                if (evt.type != KeyEventType.KeyDown || evt.key != Key.Escape) return@onPreviewKeyEvent false
                // Esc: vuelve del alta, limpia la búsqueda o cierra el diálogo.
                when {
                    // The branches are checked in this order, so a running creation blocks every
                    // Esc action. The key is still consumed, so the dialog neither closes nor
                    // leaves the form while the request is in flight.
                    isCreandoPersona -> Unit
                    nuevaPersona.value -> volverALista()
                    query.value.isNotEmpty() -> query.value = ""
                    else -> onDismiss()
                }
                // Every branch returns true, so an Esc that got past the first guard never reaches
                // outer handlers. Each press does exactly one step: leave the form, then clear the
                // search, then close.
                true
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
            // ---- Encabezado (con botón volver si estamos en "Nueva persona") ----
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.SpaceLarge,
                        top = Dimens.SpaceLarge,
                        end = Dimens.SpaceMedium,
                        bottom = Dimens.SpaceSmall
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back button is disabled during creation, and the click handler checks again
                // as well.
                if (nuevaPersona.value) {
                    AppTooltip(text = "Volver") {
                        AppIconButton(
                            onClick = {
                                if (!isCreandoPersona) {
                                    volverALista()
                                }
                            },
                            enabled = !isCreandoPersona
                        ) {
                            AppIcon(
                                imageVector = AppIcons.ChevronLeft,
                                contentDescription = "Volver",
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier.size(Dimens.ControlHeight),
                        contentAlignment = Alignment.Center
                    ) {
                        AppIcon(
                            imageVector = AppIcons.Person,
                            contentDescription = null,
                            tint = cs.primary
                        )
                    }
                }
                // Weight lets the titles take the remaining width and ellipsize, so the close
                // button is never pushed out.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = if (nuevaPersona.value) "Nueva persona" else "Elegir contraparte",
                        style = ty.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    AppText(
                        text = if (nuevaPersona.value) "Queda guardada al registrarla" else subtitulo,
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                AppTooltip(text = "Cerrar (Esc)") {
                    AppIconButton(
                        onClick = {
                            // No cierra mientras se está creando la persona.
                            if (!isCreandoPersona) onDismiss()
                        },
                        enabled = !isCreandoPersona
                    ) {
                        AppIcon(
                            imageVector = AppIcons.Close,
                            contentDescription = "Cerrar",
                            tint = cs.onSurfaceVariant
                        )
                    }
                }
            }

            if (nuevaPersona.value) {
                // ---- Formulario de NUEVA PERSONA (reemplaza el cuerpo de abajo) ----
                NuevaPersonaForm(
                    nombre = nuevoNombre.value,
                    telefono = nuevoTelefono.value,
                    errorTexto = personaError,
                    enabled = !isCreandoPersona,
                    foco = focoNombre,
                    onNombreChange = { v -> onLimpiarPersonaError();
                        nuevoNombre.value = v },
                    onTelefonoChange = { v -> nuevoTelefono.value = v },
                    onCrear = ::crearPersona,
                    modifier = Modifier.weight(1f)
                )
            } else {
                // ---- Selector de pestaña ----
                if (mostrarTabs) {
                    AppSlidingTabs(
                        options = ContraparteTipo.ordenUi,
                        selected = tab,
                        labelOf = { it.labelTab },
                        onSelected = { nuevoTipo ->
                            onTabChange(nuevoTipo)
                            query.value = ""
                        },
                        modifier = Modifier.padding(horizontal = Dimens.SpaceLarge)
                    )
                }

                // ---- Búsqueda + acciones (refrescar, y alta rápida si es PERSONA) ----
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppTextField(
                        value = query.value,
                        onValueChange = {
                            query.value = it
                        },
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(focoBusqueda)
                            .onPreviewKeyEvent { k ->
                                // Flechas mueven el foco de la lista; Enter elige la enfocada.
                                if (k.type != KeyEventType.KeyDown || filtradas.isEmpty()) return@onPreviewKeyEvent false
                                when (k.key) {
                                    Key.DirectionDown -> {
                                        // Clamped to the last row. With 3 results and foco at 2,
                                        // Down leaves foco at 2.
                                        foco.value = (foco.value + 1).coerceAtMost(filtradas.lastIndex); true
                                    }
                                    Key.DirectionUp -> {
                                        foco.value = (foco.value - 1).coerceAtLeast(0); true
                                    }
                                    Key.Enter -> {
                                        // foco can point past the end after typing shrinks the
                                        // list. getOrNull then selects nothing, but Enter is still
                                        // consumed. Unlike a click, Enter selects right away
                                        // instead of only marking elegida.
                                        filtradas.getOrNull(foco.value)?.let { onSeleccionar(it) }; true
                                    }
                                    else -> false
                                }
                            },
                        leadingIcon = { AppIcon(
                            imageVector = AppIcons.Search,
                            contentDescription = null
                        ) },
                        placeholder = "Buscar ${tab.labelCorto.lowercase()}…"
                    )
                    AppTooltip(text = "Actualizar lista") {
                        AppIconButton(
                            onClick = onRefresh,
                            enabled = !(isLoading || isRefreshing)
                        ) {
                            AppIcon(
                                imageVector = AppIcons.Refresh,
                                contentDescription = "Actualizar",
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                    // Quick creation is offered only on the PERSONA tab and only when the caller
                    // passes a create callback.
                    if (tab == ContraparteTipo.PERSONA && onCrearPersona != null) {
                        AppSelectorBotonNuevo(
                            texto = "Crear nueva persona",
                            onClick = {
                                // Abre el alta con el nombre precargado desde la búsqueda.
                                onLimpiarPersonaError()
                                nuevoNombre.value = query.value.trim()
                                nuevoTelefono.value = ""
                                nuevaPersona.value = true
                            }
                        )
                    }
                }

                if (isRefreshing) {
                    AppLinearProgressIndicator(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.SpaceLarge))
                }

                // Aviso de la persona recién registrada.
                recienRegistrada.value?.let { nombre ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceSmall),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AppIcon(
                            imageVector = AppIcons.Check,
                            contentDescription = null,
                            tint = cs.primary,
                            modifier = Modifier.size(18.dp)
                        )
                        AppText(
                            text = "$nombre quedó registrada y seleccionada",
                            style = ty.bodySmall, color = cs.primary,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                // ---- Lista ----
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    when {
                        // Order matters. The error view and the spinner replace the list only when
                        // there is nothing loaded yet. With cached items, an error shows as the
                        // small text below and loading shows as the linear bar.
                        listaError != null && items.isEmpty() -> ErrorSeccionView(
                            mensaje = listaError,
                            onReintentar = onRefresh,
                            enCurso = isLoading || isRefreshing,
                            modifier = Modifier.padding(Dimens.DialogContentPadding)
                        )
                        isLoading && items.isEmpty() -> Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) { AppCircularProgressIndicator(modifier = Modifier.size(28.dp)) }
                        // This is reached with items loaded but none matching, or with nothing
                        // loaded and neither error nor loading. The message depends on whether a
                        // search is active.
                        filtradas.isEmpty() -> {
                            val texto =
                                if (query.value.isNotBlank()) "Sin resultados para \"${query.value}\"."
                                else "No hay ${tab.labelCorto.lowercase()} disponibles."
                            AppText(
                                text = texto,
                                modifier = Modifier
                                    .align(
                                        Alignment.Center
                                    ).padding(Dimens.DialogContentPadding),
                                color = cs.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = ty.bodyMedium
                            )
                        }
                        else -> LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = lista,
                            contentPadding = PaddingValues(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceSmall),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // The highlight follows foco, which is an index into filtradas. A
                            // filter change can leave it on a different row or on none.
                            itemsIndexed(filtradas) { index, item ->
                                ContraparteListRow(
                                    item = item,
                                    selected = index == foco.value,
                                    onClick = { foco.value = index; elegida.value = item; focoBusqueda.requestFocus() }
                                )
                            }
                        }
                    }
                }

                // Aviso suave si la recarga falló pero ya hay datos viejos para mostrar.
                if (listaError != null && items.isNotEmpty()) {
                    AppText(
                        text = listaError,
                        modifier = Modifier.padding(start = Dimens.SpaceLarge, end = Dimens.SpaceLarge),
                        color = cs.error,
                        style = ty.bodySmall
                    )
                }
            }

            // ---- Pie ----
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.DialogContentPadding,
                        vertical = Dimens.SpaceLarge
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text =
                    if (nuevaPersona.value) "Enter para registrar" else "↑ ↓ y Enter para elegir",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.weight(1f)
                )
                // In the form, Cancel goes back to the list instead of closing the dialog. It is
                // blocked during creation like the other exits.
                AppTextButton(
                    onClick = if (nuevaPersona.value) ::volverALista else onDismiss,
                    enabled = !isCreandoPersona
                ) { AppText(text = "Cancelar") }
                if (nuevaPersona.value) {
                    AppButton(
                        enabled = nuevoNombre.value.isNotBlank() && !isCreandoPersona,
                        onClick = ::crearPersona
                    ) {
                        // The spinner sits inside the button, and the label changes, while
                        // creation runs.
                        if (isCreandoPersona) {
                            AppCircularProgressIndicator(modifier = Modifier.size(18.dp), color = cs.onPrimary)
                            Spacer(Modifier.width(Dimens.SpaceSmall))
                        }
                        AppText(text = if (isCreandoPersona) "Creando…" else "Registrar y seleccionar")
                    }
                } else {
                    // Enabled only once a row has been clicked. Arrow navigation alone does not
                    // enable it.
                    AppButton(
                        enabled = elegida.value != null,
                        onClick = { elegida.value?.let { onSeleccionar(it) } }
                    ) { AppText(text = "Elegir") }
                }
            }
    }
}
