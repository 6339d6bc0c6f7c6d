/*
 * Shows a modal list of the companies tied to an account and lets the user choose one to enter, by
 * clicking a card, with the arrow keys, with Enter or with the Acceder button.
 * EmpresaSelectorDialog holds the chosen id in local state and only reports it outward through
 * onSeleccionar; the caller owns closing the dialog and the isSubmitting flag that freezes every
 * control while a choice is in flight. Each row is drawn by EmpresaOption, which turns the
 * response fields into colours, an initial, role chips and an unavailability label. A preview
 * renders three sample companies, one of them not selectable.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

@Composable
fun EmpresaSelectorDialog(
    empresas: List<EmpresaSeleccionResponse>,
    email: String,
    onSeleccionar: (Long) -> Unit,
    onDismiss: () -> Unit,
    isSubmitting: Boolean = false,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography

    // Keyboard navigation and the Acceder button only consider these entries, while the list and
    // the subtitle count still use every company.
    val disponibles = remember(empresas) { empresas.filter { it.seleccionable } }
    // Keyed on empresas, so a new list resets the choice to none instead of keeping an id that may
    // no longer exist.
    var selectedId by remember(empresas) { mutableStateOf<Long?>(null) }
    val focus = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // Runs once on entry so the Column below receives arrow and Enter keys without a click first.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Desplaza la lista hasta la empresa seleccionada.
    LaunchedEffect(selectedId) {
        // Looks the id up in the full list rather than in disponibles, because the LazyColumn
        // shows every company and its indices follow empresas; with no selection the index is -1
        // and mostrarItem is not called.
        val index = empresas.indexOfFirst { it.id == selectedId }
        if (index >= 0) listState.mostrarItem(index)
    }

    // Back press never closes the dialog, and outside clicks and dismiss requests are ignored
    // while a submission runs.
    AppDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        maxWidth = Dimens.largeDialogWidth,
        modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight),
        dismissOnBackPress = false,
        dismissOnClickOutside = !isSubmitting,
    ) {
        // focusRequester sits before focusable in the chain so the requester attaches to this
        // focusable node; moving it after would leave requestFocus with no target.
        Column(
            modifier = Modifier
                .padding(Dimens.dialogContentPadding)
                .focusRequester(focus)
                .onKeyEvent { keyEvent ->
                    when {
                        // Returns false while submitting, so keys are not consumed and the
                        // selection cannot change mid-request.
                        isSubmitting -> false
                        // Only key-down acts, so one press moves, accesses or closes once.
                        keyEvent.type != KeyEventType.KeyDown -> false
                        // Cycles backwards with wrap-around; with disponibles ids [1, 2], no
                        // selection (index -1) or the first (index 0) jumps to id 2, and id 2
                        // moves to id 1.
                        keyEvent.key == Key.DirectionUp -> {
                            if (disponibles.isNotEmpty()) {
                                val index = disponibles.indexOfFirst { it.id == selectedId }
                                selectedId =
                                    when {
                                        index <= 0 -> disponibles.last().id
                                        else -> disponibles[index - 1].id
                                    }
                            }
                            // The key is consumed even when the list is empty, so Up never reaches
                            // handlers further out.
                            true
                        }

                        // Cycles forwards with wrap-around; with ids [1, 2], no selection picks id
                        // 1 and id 2 at lastIndex returns to id 1.
                        keyEvent.key == Key.DirectionDown -> {
                            if (disponibles.isNotEmpty()) {
                                val index = disponibles.indexOfFirst { it.id == selectedId }
                                selectedId =
                                    when {
                                        index == -1 || index == disponibles.lastIndex -> disponibles.first().id
                                        else -> disponibles[index + 1].id
                                    }
                            }
                            true
                        }

                        keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter -> {
                            // let returns Unit when an id is chosen and null otherwise, so Enter
                            // is consumed only when it actually reports a choice; it fires on
                            // key-down.
                            selectedId?.let(onSeleccionar) != null
                        }

                        // Unlike the Cerrar button, Escape dismisses directly, and it is only
                        // reached when isSubmitting is false.
                        keyEvent.key == Key.Escape -> {
                            onDismiss()
                            true
                        }

                        else -> false
                    }
                }
                .focusable(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppSurface(
                    modifier = Modifier.size(Dimens.stateIconSize),
                    shape = AppTheme.shapes.medium,
                    color = colors.primaryContainer,
                    contentColor = colors.onPrimaryContainer,
                ) {
                    Icon(
                        imageVector = Icons.Default.SwapHoriz,
                        contentDescription = null,
                        modifier = Modifier.padding(Dimens.spaceLarge),
                    )
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    AppText(
                        text = "Selecciona una empresa",
                        style = typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )

                    AppText(
                        text =
                            buildString {
                                append("Tu cuenta ")
                                if (email.isNotBlank()) append("$email ")
                                append("está vinculada a ${empresas.size} empresas")
                            },
                        style = typography.bodySmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // weight with fill = false lets the list shrink to its content yet never push the
            // header or buttons out of the height-capped dialog.
            LazyColumn(
                state = listState,
                modifier =
                    Modifier
                        .weight(1f, fill = false),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Ids act as LazyColumn keys, so they must be unique within empresas or the list
                // throws.
                items(
                    empresas,
                    key = { it.id },
                ) { empresa ->
                    EmpresaOption(
                        empresa = empresa,
                        selected = empresa.id == selectedId,
                        enabled = !isSubmitting,
                        onSelect = { selectedId = empresa.id },
                        onAccess = { onSeleccionar(empresa.id) },
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppTextButton(
                    onClick = onDismiss,
                    enabled = !isSubmitting,
                ) {
                    AppText(text = "Cerrar")
                }

                Spacer(modifier = Modifier.width(Dimens.spaceMedium))

                // Enabled only when the chosen id belongs to a selectable company, so a stale or
                // unavailable id cannot be submitted from here.
                AppButton(
                    onClick = { selectedId?.let(onSeleccionar) },
                    enabled = !isSubmitting && disponibles.any { it.id == selectedId },
                ) {
                    // The spinner takes the label's leading space only during submission, when the
                    // button is already disabled.
                    if (isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.smallIconSize),
                            color = colors.onPrimary,
                            strokeWidth = Dimens.progressStroke,
                        )
                        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
                    }
                    AppText(text = "Acceder")
                }
            }
        }
    }
}

/**
 * Renders one company card; selection and access are delegated to the callbacks, and availability
 * combines the company's own flag with the dialog-wide enabled flag.
 */
@Composable
internal fun EmpresaOption(
    empresa: EmpresaSeleccionResponse,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    onAccess: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val selectable = empresa.seleccionable && enabled
    // Unavailability is checked first, so a non-selectable company keeps the muted colour even if
    // it is marked selected.
    val nameColor =
        when {
            !empresa.seleccionable -> colors.onSurfaceVariant
            selected -> colors.onPrimaryContainer
            else -> colors.onSurface
        }

    AppSelectableCard(
        selected = selected,
        onSelect = onSelect,
        enabled = selectable,
        modifier =
            Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { keyEvent ->
                    when {
                        // Preview handlers run before the key reaches this card's children and
                        // before the dialog Column's onKeyEvent, so Enter on a focused card is
                        // consumed here and cannot also trigger the Column's access path. Both
                        // key-down and key-up are swallowed, but access fires only on key-up and
                        // only when selectable.
                        keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter -> {
                            if (selectable && keyEvent.type == KeyEventType.KeyUp) onAccess()
                            true
                        }

                        else -> false
                    }
                },
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppSurface(
                modifier = Modifier.size(Dimens.companyAvatarSize),
                shape = AppTheme.shapes.medium,
                color =
                    when {
                        // Same precedence as nameColor: unavailable, then selected, then the
                        // default colours.
                        !empresa.seleccionable -> colors.surfaceVariant
                        selected -> colors.primary
                        else -> colors.secondaryContainer
                    },
                contentColor =
                    when {
                        !empresa.seleccionable -> colors.onSurfaceVariant
                        selected -> colors.onPrimary
                        else -> colors.onSecondaryContainer
                    },
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Shows the first non-blank leading character, so "  comercial" gives "C"; a
                    // blank name gives an empty avatar.
                    AppText(
                        text = empresa.nombreComercial.trim().take(1).uppercase(),
                        style = AppTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppText(
                    text = empresa.nombreComercial,
                    style = AppTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = nameColor,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    // Each role becomes a chip formatted like "ADMIN_TIENDA" to "Admin_tienda", in
                    // the set's iteration order.
                    empresa.roles.forEach { rol ->
                        AppSurface(
                            shape = AppTheme.shapes.extraSmall,
                            color = colors.surface,
                        ) {
                            AppText(
                                text = rol.lowercase().replaceFirstChar { it.uppercase() },
                                modifier =
                                    Modifier.padding(
                                        horizontal = Dimens.spaceMedium,
                                        vertical = Dimens.spaceSmall,
                                    ),
                                style = AppTheme.typography.labelSmall,
                                color = colors.onSurfaceVariant,
                            )
                        }
                    }
                }

                // Missing access wins over the company state; otherwise any state other than
                // exactly "activa" is capitalised, so "inactiva" shows "Inactiva", while a null
                // state yields null and no label.
                val estadoNoDisponible =
                    when {
                        !empresa.accesoActivo -> "Sin acceso"
                        empresa.estadoEmpresa != "activa" ->
                            empresa.estadoEmpresa?.replaceFirstChar { it.uppercase() }
                        else -> null
                    }

                if (estadoNoDisponible != null) {
                    AppText(
                        text = estadoNoDisponible,
                        style = AppTheme.typography.labelSmall,
                        color = colors.error,
                    )
                }
            }

            // El radio es decorativo; la tarjeta gestiona la selección.
            AppRadioButton(
                selected = selected,
                onClick = null,
                enabled = selectable,
            )
        }
    }
}

@Preview
@Composable
private fun EmpresaSelectorDialogPreview() {
    // The third sample is not selectable, so arrow keys cycle only between ids 1 and 2 while the
    // subtitle still reports 3 companies.
    TiendaAppSaaSTheme {
        EmpresaSelectorDialog(
            empresas =
                listOf(
                    EmpresaSeleccionResponse(
                        id = 1L,
                        nombreComercial = "Comercial La Plaza",
                        roles = setOf("ADMIN_TIENDA"),
                        estadoEmpresa = "activa",
                        accesoActivo = true,
                    ),
                    EmpresaSeleccionResponse(
                        id = 2L,
                        nombreComercial = "Mayorista El Ahorro",
                        roles = setOf("VENDEDOR"),
                        estadoEmpresa = "activa",
                        accesoActivo = true,
                    ),
                    EmpresaSeleccionResponse(
                        id = 3L,
                        nombreComercial = "Empresa en revisión",
                        roles = setOf("CAJERO"),
                        estadoEmpresa = "inactiva",
                        accesoActivo = false,
                    ),
                ),
            email = "usuario@tienda.example",
            onSeleccionar = {},
            onDismiss = {},
        )
    }
}
