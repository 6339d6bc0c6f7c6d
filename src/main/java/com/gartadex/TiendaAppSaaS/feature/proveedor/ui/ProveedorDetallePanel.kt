/*
 * Shows the detail of one supplier and the dialogs for removing a supplier.
 * ProveedorDetalleContent reads a ProveedorUiState and sends every user action out through
 * ProveedorDetalleCallbacks. The only state it holds itself is whether its options menu is open.
 * Depending on whether detail data is loaded and whether an error exists, it shows one of three
 * things: a full error view, shimmer placeholders, or a scrolling sheet. FichaProveedor builds
 * that sheet from private section helpers, each of which skips rows whose values are null or
 * blank. The two deletion dialogs take their state from the caller and share BotonesConfirmar,
 * which locks both buttons while a request is being submitted.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.MensajeriaColors
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate

/**
 * Entry point of the panel. The header row is always drawn. What appears below it depends on the
 * loaded detail, any detail error and the loading flag in state. permisos controls which menu
 * options appear and which edit controls the sheet shows. mensajeWhatsApp is passed as a function
 * so the message text is only built when a WhatsApp button is pressed.
 */
@Composable
fun ProveedorDetalleContent(
    state: ProveedorUiState,
    callbacks: ProveedorDetalleCallbacks,
    permisos: PermisosDetalleProveedor,
    modifier: Modifier = Modifier,
    // Mensaje de WhatsApp para la ficha; vacío por defecto.
    mensajeWhatsApp: () -> String = { "" }
) {
    // data is null while no detail matches selectedId. A detail left over from a previously
    // selected supplier with a different id is therefore never shown. Instead the panel falls back
    // to the generic title and shimmer until the matching detail arrives.
    val cs = AppTheme.colorScheme
    // Solo se usa el detalle si corresponde al proveedor seleccionado.
    val data = state.detalle?.takeIf { it.id == state.selectedId }

    // The header row sits above the body. The body is an error view, a placeholder or the sheet,
    // chosen by the when block below.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // ---- Header ----
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.SpaceExtraLarge, top = Dimens.SpaceLarge,
                    end = Dimens.SpaceMedium, bottom = Dimens.SpaceLarge
                )
        ) {
            // Weight 1f gives the title area all the width left over, which keeps the toolbar
            // buttons pushed to the end. The generic bold title stands in while data is null.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                if (data != null) Encabezado(data)
                else AppText("Detalle del proveedor", style = AppTheme.typography.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold)
            }
            // Reload is disabled while isDetalleLoading is true, so repeated presses cannot start
            // another reload while one is already running.
            AppToolbarButton(icon = AppIcons.refresh, description = "Recargar", onClick = callbacks.onRecargar, enabled = !state.isDetalleLoading)

            // Options are added in a fixed order (edit, deactivate, permanent delete), each only
            // when its permission is granted. For example, with only editar and eliminarFisico
            // granted, the menu lists "Editar" and then "Eliminar permanentemente".
            val opciones = buildList {
                if (permisos.editar) add(AppMenuOption("Editar", callbacks.onEditar, icon = AppIcons.edit))
                if (permisos.eliminar) add(AppMenuOption("Dar de baja", callbacks.onEliminar, icon = AppIcons.block))
                if (permisos.eliminarFisico) add(AppMenuOption("Eliminar permanentemente", callbacks.onEliminarFisico, icon = AppIcons.deleteForever))
            }
            // With no permitted option, the overflow button and its menu are left out entirely
            // rather than shown empty.
            if (opciones.isNotEmpty()) {
                Box(contentAlignment = Alignment.TopStart) {
                    // The open flag is remembered here, so it is local to this header. The button
                    // toggles it, and the menu's dismiss callback resets it to false.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(text = "Más opciones") {
                        // The button's own description is empty; the surrounding tooltip supplies
                        // its "Más opciones" text.
                        AppToolbarButton(icon = AppIcons.moreVert, description = "", onClick = { abierto = !abierto })
                    }
                    AppDropdownMenu(abierto, { abierto = false }, opciones)
                }
            }
            AppTooltip(text = "Cerrar (Esc)") {
                AppToolbarButton(icon = AppIcons.close, description = "", onClick = callbacks.onCerrar)
            }
        }

        // The thin progress bar appears only during a reload while data is already on screen. The
        // first load has no data, so it shows shimmer blocks instead.
        if (data != null && state.isDetalleLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        // Branch order matters. An error with no data gives the full-screen error view. No data
        // and no error means loading, which gives three shimmer blocks. Any matched data gives the
        // sheet, even when an error is also present.
        when {
            data == null && state.detalleError != null ->
                ErrorStateView(description = state.detalleError, onRefresh = callbacks.onRecargar, modifier = Modifier.fillMaxSize())
            data == null -> Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)
            ) { ShimmerBlock(height = 160.dp); ShimmerBlock(height = 220.dp); ShimmerBlock(height = 160.dp) }
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.SpaceExtraLarge, end = Dimens.SpaceExtraLarge, bottom = Dimens.SpaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                horizontalAlignment = Alignment.Start
            ) {
                // When a reload fails but an earlier matching detail exists, that data stays
                // visible. The error appears above it as an inline section with a retry button
                // that shows the loading flag.
                state.detalleError?.let { ErrorSeccionView(message = it, onRetry = callbacks.onRecargar, loading = state.isDetalleLoading) }
                // hoy comes from state and is passed down to both calendars.
                FichaProveedor(data, state.hoy, permisos, callbacks, mensajeWhatsApp)
            }
        }
    }
}

// Supplier header: avatar next to a column with the name, the company name
// (only when not blank) and a wrapping row of items.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Encabezado(data: ProveedorDetalleResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // A 48 dp avatar built from the supplier name and optional image URL.
        ClienteAvatar(nombre = data.nombre, size = 48.dp, urlImagen = data.urlImagen)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = data.nombre,
                style = ty.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank company name is treated the same as null and produces no line.
            data.razonSocial?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // FlowRow wraps the status pills onto a new line when the header is too narrow to hold
            // them all.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                modifier = Modifier.padding(top = 2.dp),
            ) {
                // EncabezadoPills is declared as an extension on FlowRowScope, so it can only be
                // called inside a FlowRow like this one.
                EncabezadoPills(data)
            }
        }
    }
}

/**
 * Lays out the sheet in a fixed order: calendars, personal contacts, the purchases link, then the
 * information sections. The location, tags and observation sections, and each agenda, are left out
 * when they have nothing to show.
 */
@Composable
private fun FichaProveedor(
    data: ProveedorDetalleResponse,
    hoy: kotlinx.datetime.LocalDate,
    permisos: PermisosDetalleProveedor,
    callbacks: ProveedorDetalleCallbacks,
    mensajeWhatsApp: () -> String,
) {
    // A visit schedule counts as weekly when its frequency is exactly "SEMANAL", or when the
    // frequency is null or blank but visit days exist. For example, days [1, 3, 5] with "SEMANAL"
    // go to the weekly calendar.
    val cs = AppTheme.colorScheme

    // ── Calendario de rondas ───────────────────────────────────────────
    val esSemanal = data.visitaFrecuencia == "SEMANAL" ||
        (data.visitaFrecuencia.isNullOrBlank() && !data.diasVisita.isNullOrEmpty())
    // A visit schedule counts as monthly only for "MENSUAL" or "QUINCENAL" and only with at least
    // one day. These tests exclude the weekly ones, so a given day list reaches at most one
    // calendar. Any other frequency string reaches neither.
    val esMensual = (data.visitaFrecuencia == "MENSUAL" || data.visitaFrecuencia == "QUINCENAL") &&
        !data.diasVisita.isNullOrEmpty()
    // The same classification applies to delivery. For example, days [5, 20] with "QUINCENAL" give
    // esSemanalEntrega false and esMensualEntrega true.
    val esSemanalEntrega = data.entregaFrecuencia == "SEMANAL" ||
        (data.entregaFrecuencia.isNullOrBlank() && !data.diasEntrega.isNullOrEmpty())
    val esMensualEntrega = (data.entregaFrecuencia == "MENSUAL" || data.entregaFrecuencia == "QUINCENAL") &&
        !data.diasEntrega.isNullOrEmpty()

    // Each calendar gets the day list only when that schedule matched its kind; otherwise it
    // receives null for that schedule.
    ProveedorCalendarioSemanal(
        diasVisita = if (esSemanal) data.diasVisita else null,
        diasEntrega = if (esSemanalEntrega) data.diasEntrega else null,
        hoy = hoy,
    )
    ProveedorCalendarioMensual(
        diasVisita = if (esMensual) data.diasVisita else null,
        diasEntrega = if (esMensualEntrega) data.diasEntrega else null,
        hoy = hoy,
    )

    // ── Contactos personales ───────────────────────────────────────────
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Header of the contacts block: an icon, a title with the contact count, and the manage
        // button when editing is allowed.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector = AppIcons.contacts,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = cs.primary,
            )
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Contactos personales",
                    style = AppTheme.typography.labelLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                // The count is shown even when it is zero, which reads "0 contacto(s)".
                AppText(
                    "${data.contactos.size} contacto(s)",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // Only users with the editar permission see the button that opens contact management.
            if (permisos.editar) {
                AppTonalButton(onClick = callbacks.onGestionarContactos) {
                    AppIcon(
                        imageVector = AppIcons.contactPhone,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSize),
                    )
                    AppText("Gestionar")
                }
            }
        }
        // Draws one card per contact in list order. An empty list draws no cards and no
        // placeholder.
        data.contactos.forEach { contacto ->
            ContactoCard(contacto = contacto, mensajeWhatsApp = mensajeWhatsApp)
        }
    }

    // ── Compras ────────────────────────────────────────────────────────
    val comprasInteraction = remember { MutableInteractionSource() }
    // The whole row is one click target that opens the purchase history. The same interaction
    // source feeds both appHover and clickable, so hover and click states stay in step. The
    // default indication is turned off.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .appHover(interactionSource = comprasInteraction)
            .desktopPointer(true)
            .clickable(interactionSource = comprasInteraction, indication = null, onClick = callbacks.onVerCompras)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 36 dp rounded tile with the primary container color holds the cart icon.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                imageVector = AppIcons.shoppingCart,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = cs.onPrimaryContainer,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            AppText("Compras", style = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText("Historial de compras de este proveedor", style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
        // The trailing chevron has no content description; the row's texts describe the action.
        AppIcon(AppIcons.chevronRight, contentDescription = null, tint = cs.onSurfaceVariant)
    }

    // ── Datos generales ────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.business,
        title = "Datos generales",
        subtitle = "Nombre, razón social y nombre comercial",
    ) {
        // Names and tax id; see FichaNombres for the fallback values.
        FichaNombres(data)
    }

    // ── Facturación ────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.receipt,
        title = "Facturación",
        subtitle = "Factura y régimen fiscal",
    ) {
        // Billing rows depend on both the data and the usaFel permission.
        FichaFactura(data, permisos)
    }

    // ── Contacto ───────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.contactPhone,
        title = "Contacto",
        subtitle = "Teléfonos, correo y dirección",
    ) {
        // Phone, email and address rows.
        FichaContacto(data)
    }

    // ── Ubicación ──────────────────────────────────────────────────────
    if (data.latitud != null || data.longitud != null) {
        // Shown when at least one coordinate is present. FichaCoordenadas then prints each
        // non-null coordinate on its own row.
        SeccionCliente(
            icon = AppIcons.myLocation,
            title = "Ubicación",
            subtitle = "Coordenadas geográficas",
        ) {
            FichaCoordenadas(data)
        }
    }

    // ── Crédito ────────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.accountBalance,
        title = "Crédito",
        subtitle = "Límite, saldo y días de crédito",
    ) {
        // Credit limit, pending balance and credit days; the balance is colored by its sign.
        FichaCredito(data, cs)
    }

    // ── Agenda ─────────────────────────────────────────────────────────
    Agenda(AppIcons.directionsWalk, "Visita", "Días, frecuencia y hora de visita del proveedor", "visita", data.diasVisita, data.visitaFrecuencia, data.horaVisita)
    // Visit and delivery agendas use the same helper. The sufijo argument completes labels such as
    // "Días de entrega", and each Agenda call returns early when it has nothing to show.
    Agenda(AppIcons.localShipping, "Entrega", "Días, frecuencia y hora de entrega", "entrega", data.diasEntrega, data.entregaFrecuencia, data.horaEntrega)

    // ── Etiquetas ──────────────────────────────────────────────────────
    data.tagsBusqueda?.takeIf { it.isNotBlank() }?.let { etiquetas ->
        SeccionCliente(icon = AppIcons.label, title = "Etiquetas", subtitle = "Palabras clave para búsqueda") {
            // The whole tags section is skipped when tagsBusqueda is null or blank.
            AppText(etiquetas, style = AppTheme.typography.bodyMedium)
        }
    }

    // ── Observación ────────────────────────────────────────────────────
    data.observacion?.takeIf { it.isNotBlank() }?.let { observacion ->
        SeccionCliente(icon = AppIcons.notes, title = "Observación", subtitle = "Nota libre sobre el proveedor") {
            // The observation section follows the same rule and is skipped for a null or blank
            // note.
            AppText(text = observacion, style = AppTheme.typography.bodyMedium)
        }
    }

    // ── Auditoría ──────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.manageAccounts,
        title = "Auditoría",
        subtitle = "Registro de creación y modificación",
    ) {
        // Audit rows; the deletion rows appear only when those fields are filled.
        FichaAuditoria(data, cs)
    }

}

/**
 * Card for one contact: a name line, one row per usable phone with a WhatsApp button, then the
 * optional acciones slot. acciones defaults to nothing, and the call in FichaProveedor does not
 * pass it.
 */
@Composable
private fun ContactoCard(
    contacto: ContactoProveedorResponse,
    mensajeWhatsApp: () -> String,
    acciones: @Composable () -> Unit = {},
) {
    val uriHandler = LocalUriHandler.current
    // The primary phone comes first, then the secondary; null or blank numbers are dropped. For
    // example, "55533333" with no secondary number gives a one-item list.
    val telefonos = listOfNotNull(contacto.telefono, contacto.telefonoSecundario).filter { it.isNotBlank() }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.space),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Name and role are joined with " · " and nulls are skipped. A contact with only a
            // name shows just the name; one with neither shows an empty line.
            AppText(listOfNotNull(contacto.nombreCompleto, contacto.cargo).joinToString(" · "), fontWeight = FontWeight.SemiBold)
            // n counts from 1. The badge is shown only when the contact has two or more phones, so
            // a single phone has no number next to it.
            telefonos.forEachIndexed { index, tel ->
                val n = index + 1
                ListItem(
                    headlineContent = {
                        Telefono(
                            numero = tel,
                            badge = n.takeIf { telefonos.size > 1 },
                        )
                    },
                    trailingContent = {
                        // Abre WhatsApp (prefijo 502) con el mensaje prellenado; los fallos se ignoran.
                        AppIconButton(onClick = {
                            runCatching {
                                // The message is produced at click time and encoded with
                                // URLEncoder, which turns spaces into "+". Replacing "+" with
                                // "%20" then makes spaces arrive as spaces. A literal "+" in the
                                // message was already encoded as "%2B", so it is not affected. The
                                // phone number is appended unencoded after the fixed prefix.
                                uriHandler.openUri(
                                    "https://wa.me/502$tel?text=" + java.net.URLEncoder.encode(mensajeWhatsApp(), "UTF-8").replace("+", "%20"),
                                )
                            }
                        }) {
                            // The index in the content description tells the two WhatsApp buttons
                            // of one contact apart.
                            AppIcon(AppIcons.whatsApp, "WhatsApp ($n)", modifier = Modifier.size(Dimens.iconSize),
                                tint = MensajeriaColors.whatsApp)
                        }
                    },
                )
            }
            acciones()
        }
    }
}

// Phone-number row with an optional numbered badge.
@Composable
private fun Telefono(numero: String, badge: Int?) {
    val cs = AppTheme.colorScheme
    // The row is inset 22 dp from the start and holds an optional badge, a small phone icon and
    // the number.
    Row(
        modifier = Modifier.padding(start = 22.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge is a 15 dp circle filled with the primary color at 12% alpha, showing the
        // number in primary.
        if (badge != null) {
            Box(
                modifier = Modifier
                    .size(15.dp)
                    .clip(CircleShape)
                    .background(cs.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = badge.toString(),
                    style = AppTheme.typography.labelSmall,
                    color = cs.primary
                )
            }
        }
        // An 11 dp phone icon tinted with the muted on-surface color at 70% alpha.
        AppIcon(
            AppIcons.phone,
            modifier = Modifier.size(11.dp),
            tint = cs.onSurfaceVariant.copy(alpha = 0.7f)
        )
        AppText(numero, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}

/**
 * Diálogo "Eliminar proveedor" con motivo obligatorio.
 */
@Composable
fun EliminarProveedorDialog(
    state: EliminarProveedorDialogState,
    onRazonChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Fully controlled by the caller: the reason text, its field error, the general error and the
    // submitting flag all come from state, and edits go back up through onRazonChange. Dismiss
    // requests are passed straight to onDismiss.
    val colorScheme = AppTheme.colorScheme
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText("Eliminar proveedor", style = AppTheme.typography.titleLarge,
                color = colorScheme.onSurface)
            AppText(
                text = "Esta acción es irreversible. El proveedor no debe tener " +
                    "saldo pendiente. Indica el motivo.",
                style = AppTheme.typography.bodyMedium, color = colorScheme.onSurfaceVariant,
            )
            // The field shows razonError both as its error state and as supporting text, accepts
            // two to four lines, and is disabled while submitting.
            AppTextField(
                value = state.razon, onValueChange = onRazonChange,
                modifier = Modifier.fillMaxWidth(),
                label = "Motivo *", isError = state.razonError != null,
                supportingText = state.razonError,
                enabled = !state.isSubmitting,
                singleLine = false,
                minLines = 2, maxLines = 4,
            )
            // A general error such as a failed request is shown below the field, separate from the
            // validation message.
            if (state.error != null)
                AppText(state.error!!, style = AppTheme.typography.bodySmall,
                    color = colorScheme.error)
            // The shared buttons lock both actions while state.isSubmitting is true.
            BotonesConfirmar(state.isSubmitting, onConfirmar, onDismiss)
        }
    }
}

@Composable
fun EliminarFisicoDialog(
    nombre: String,
    state: ConfirmacionDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // A non-blank name is shown quoted inside the question; a blank one, for example "", gives
    // "este proveedor" instead.
    val objetivo = if (nombre.isNotBlank()) "\"$nombre\"" else "este proveedor"
    // Closing by back press or an outside tap is also turned off while submitting, in addition to
    // the guarded dismiss callback.
    AppDialog(
        // No se puede cerrar mientras la eliminación está en curso
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            Text(text = "Eliminar proveedor definitivamente", style = AppTheme.typography.titleMedium, color = cs.onSurface)

            // Aviso de irreversibilidad
            Row(verticalAlignment = Alignment.Top) {
                AppIcon(icon = AppIcons.Warning, contentDescription = null, tint = cs.error)
                Text(
                    "¿Eliminar ${objetivo} definitivamente? Esta acción no se puede deshacer y el proveedor quedará eliminado.",
                    style = AppTheme.typography.bodyMedium, color = cs.error, modifier = Modifier.weight(1f)
                )
            }

            // The error text comes from the confirmation state and sits above the buttons.
            if (state.errorMessage != null) {
                Text(state.errorMessage, style = AppTheme.typography.bodySmall, color = cs.error)
            }

            BotonesConfirmar(
                isSubmitting = state.isSubmitting,
                onConfirmar = onConfirmar,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * Cancel and a destructive "Eliminar" button, aligned to the end. Both deletion dialogs in this
 * document use it.
 */
@Composable
fun BotonesConfirmar(isSubmitting: Boolean, onConfirmar: () -> Unit,
    onDismiss: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically) {
        // Cancelar queda deshabilitado mientras se envía.
        TextButton(onClick = onDismiss, enabled = !isSubmitting) { AppText("Cancelar") }
        Spacer(Modifier.width(Dimens.spaceSmall))
        // The confirm button uses the error color as its container and is disabled while
        // submitting, so a second confirm cannot be sent.
        Button(onClick = onConfirmar, enabled = !isSubmitting,
            colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colorScheme.error)) {
            // While submitting, a small spinner is drawn before the label inside the disabled
            // button.
            if (isSubmitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Dimens.iconSmall), strokeWidth = 2.dp)
                Spacer(Modifier.width(Dimens.spaceSmall))
            }
            AppText("Eliminar")
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Previews — se visualizan directamente en los Previews de Android Studio
// ─────────────────────────────────────────────────────────────────────────────

fun proveedorDetalleEjemplo(): ProveedorDetalleResponse = ProveedorDetalleResponse(
    id = 1L,
    nombre = "Distribuidora El Sol S.A.",
    razonSocial = "Distribuidora El Sol Sociedad Anónima",
    nombreComercial = "El Sol",
    nit = "1234567-8",
    telefono = "55512345",
    telefonoSecundario = "55598765",
    correo = "ventas@elsol.example",
    direccion = "7a Calle 8-15 Zona 9, Ciudad Ejemplo",
    permiteCredito = true,
    limiteCredito = Decimal("50000.00"),
    saldoPendiente = Decimal("12500.00"),
    diasCredito = 30,
    diasVisita = listOf(1, 3, 5),
    visitaFrecuencia = "SEMANAL",
    horaVisita = "09:00:00",
    diasEntrega = listOf(5, 20),
    entregaFrecuencia = "QUINCENAL",
    horaEntrega = "14:00:00",
    emiteFactura = true,
    regimenFiscal = "GENERAL",
    esAgenteRetencionIva = true,
    tagsBusqueda = "bebidas, refrescos, agua pura",
    observacion = "Proveedor confiable, siempre puntual en entregas.",
    nombreCreadoPor = "Admin Principal",
    fechaCreacion = "2026-01-15T10:30:00",
    nombreActualizadoPor = "Diego Morales",
    fechaActualizacion = "2026-04-20T14:00:00",
    contactos =
        listOf(
            ContactoProveedorResponse(
                id = 1,
                nombreCompleto = "Andrés Molina",
                telefono = "55511111",
                telefonoSecundario = "55522222",
                cargo = "Gerente de Ventas",
                correo = "andres@elsol.example"
            ),
            ContactoProveedorResponse(
                id = 2,
                nombreCompleto = "Sofía Castillo",
                telefono = "55533333",
                cargo = "Ejecutiva de Cuenta",
                correo = "sofia@elsol.example"
            )
        )
)

@Preview(name = "Detalle de proveedor", widthDp = 540, heightDp = 1400)
@Composable
private fun ProveedorDetallePreview() {
    TiendaAppSaaSTheme { }
}

// ─── Detalle de proveedor ────────────────────────────────────────────────────

@Composable
private fun BotonAbrirDetalle(
    data: ProveedorDetalleResponse?,
    abierto: MutableState<Boolean>,
    cs: ColorScheme,
) {
    // The remembered lambda keeps the same instance across recompositions and opens the menu by
    // setting the MutableState passed in. The button is disabled while data is null.
    val onClick = remember { { abierto.value = true } }
    AppIconButton(
        onClick = onClick,
        enabled = data != null,
    ) { DetalleMenuContenido(cs) }
}

/**
 * The more-options icon used as the content of the detail menu button.
 */
@Composable
private fun DetalleMenuContenido(cs: ColorScheme) {
    AppIcon(AppIcons.moreVert, "Más opciones", tint = cs.onSurfaceVariant)
}

@Composable
private fun IconoCerrar(cs: ColorScheme) {
    // The close icon with its own content description, tinted in the muted color.
    AppIcon(AppIcons.close, "Cerrar detalle", tint = cs.onSurfaceVariant)
}

/**
 * An icon button that forwards straight to callbacks.onCerrar.
 */
@Composable
private fun BotonCerrarDetalle(callbacks: ProveedorDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
    ) { IconoCerrar(cs) }
}

/**
 * The status pill is always shown first. The credit pill and the invoice pill follow only when
 * their flags are true.
 */
@Composable
private fun FlowRowScope.EncabezadoPills(data: ProveedorDetalleResponse) {
    ProveedorEstadoPill(data.estado)
    if (data.permiteCredito) ProveedorCreditoPill()
    if (data.emiteFactura) ProveedorEmiteFacturaPill()
}

@Composable
private fun ColumnScope.FichaNombres(data: ProveedorDetalleResponse) {
    // Name is always shown. Company name and trade name rows appear only when they are not blank.
    InfoFila(AppIcons.business, "Nombre", data.nombre)
    data.razonSocial?.takeIf { it.isNotBlank() }?.let {
        InfoFila(AppIcons.business, "Razón social", it)
    }
    data.nombreComercial?.takeIf { it.isNotBlank() }?.let {
        InfoFila(AppIcons.storefront, "Nombre comercial", it)
    }
    // A null or blank NIT is shown as "C/F".
    InfoFila(AppIcons.badge, "NIT", data.nit?.takeIf { it.isNotBlank() } ?: "C/F")
}

@Composable
private fun ColumnScope.FichaFactura(
    data: ProveedorDetalleResponse,
    permisos: PermisosDetalleProveedor,
) {
    // This row is always shown and only switches between the two fixed phrases.
    InfoFila(
        AppIcons.receipt,
        "Factura",
        if (data.emiteFactura) "Factura a nuestro NIT" else "No factura a nuestro NIT",
    )
    // Regime rows require both the usaFel permission and emiteFactura. For example, usaFel true
    // with a GENERAL regime adds the regime row and the VAT withholding row; any other regime adds
    // only the regime row.
    if (permisos.usaFel && data.emiteFactura) {
        val regimen = RegimenFiscalProveedor.from(data.regimenFiscal)
        InfoFila(AppIcons.accountBalance, "Régimen fiscal", regimenFiscalDetalle(regimen))
        if (regimen == RegimenFiscalProveedor.GENERAL) {
            InfoFila(
                AppIcons.percent,
                "Agente de retención de IVA",
                if (data.esAgenteRetencionIva) "Sí" else "No",
            )
        }
    }
}

@Composable
private fun ColumnScope.FichaContacto(data: ProveedorDetalleResponse) {
    // A missing primary phone is shown as "N/D". The secondary phone, email and address rows are
    // simply left out when blank.
    InfoFila(AppIcons.phone, "Teléfono", data.telefono?.takeIf { it.isNotBlank() } ?: "N/D")
    data.telefonoSecundario?.takeIf { it.isNotBlank() }?.let {
        InfoFila(AppIcons.phone, "Teléfono secundario", it)
    }
    data.correo?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.email, "Correo", it) }
    data.direccion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.locationOn, "Dirección", it) }
}

@Composable
private fun ColumnScope.FichaCoordenadas(data: ProveedorDetalleResponse) {
    // Each coordinate is printed with toString, and a null one produces no row.
    data.latitud?.let { InfoFila(AppIcons.MyLocation, "Latitud", it.toString()) }
    data.longitud?.let { InfoFila(AppIcons.MyLocation, "Longitud", it.toString()) }
}

@Composable
private fun ColumnScope.FichaCredito(data: ProveedorDetalleResponse, cs: ColorScheme) {
    // Money values use formatCurrencyWithSymbol and the monospaced style.
    InfoFila(AppIcons.CreditScore, "Límite de crédito", formatCurrencyWithSymbol(data.limiteCredito), mono = true)
    // signum greater than zero colors the balance with the error color. For example, 12500.00
    // turns red, while zero or a negative balance passes null and keeps the default color.
    InfoFila(
        AppIcons.AccountBalance,
        "Saldo pendiente",
        formatCurrencyWithSymbol(data.saldoPendiente),
        color = if (data.saldoPendiente.signum() > 0) cs.error else null,
        mono = true,
    )
    // A null diasCredito hides the row; 30 is shown as "30 días".
    data.diasCredito?.let { InfoFila(AppIcons.CalendarToday, "Días de crédito", "$it días") }
}

@Composable
private fun ColumnScope.FichaEtiquetas(etiquetas: String) {
    // A single-row form of the tags value.
    InfoFila(AppIcons.Label, "Etiquetas", etiquetas)
}

@Composable
private fun ColumnScope.FichaObservacion(observacion: String) {
    // A single-row form of the observation value.
    InfoFila(AppIcons.Notes, "Observación", observacion)
}

@Composable
private fun ColumnScope.FichaAuditoria(data: ProveedorDetalleResponse, cs: ColorScheme) {
    // Each audit row appears only for a non-blank value, and dates are formatted with
    // formatFechaLarga. The deletion rows use the error color.
    data.nombreCreadoPor?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.PersonAdd, "Creado por", it) }
    data.fechaCreacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.CalendarToday, "Fecha de creación", formatFechaLarga(it)) }
    data.nombreActualizadoPor?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.ManageAccounts, "Actualizado por", it) }
    data.fechaActualizacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.Update, "Última actualización", formatFechaLarga(it)) }
    data.nombreEliminadoPor?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.PersonRemove, "Eliminado por", it, color = cs.error) }
    data.fechaEliminacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.CalendarToday, "Fecha de eliminación", formatFechaLarga(it), color = cs.error) }
}

// Sección de agenda (visita o entrega); no se muestra si no hay días, frecuencia ni hora.
@Composable
private fun Agenda(icon: ImageVector, titulo: String, subtitulo: String, sufijo: String, dias: List<Int>?, frecuencia: String?, hora: String?) {
    // Any one of the three values is enough to show the section. For example, no days, no
    // frequency and hora "09:00:00" give a section with only the hour row.
    if (dias.isNullOrEmpty() && frecuencia.isNullOrBlank() && hora.isNullOrBlank()) return
    SeccionCliente(icon = icon, title = titulo, subtitle = subtitulo) { AgendaContenido(dias, frecuencia, hora, sufijo) }
}

// Días, frecuencia y hora de una agenda. `sufijo` completa la etiqueta de cada fila.
@Composable
private fun ColumnScope.AgendaContenido(
    dias: List<Int>?,
    frecuencia: String?,
    hora: String?,
    sufijo: String,
) {
    // textoDias receives the frequency along with the day list to build the days text.
    dias?.takeIf { it.isNotEmpty() }?.let {
        InfoFila(AppIcons.DateRange, "Días de $sufijo", textoDias(frecuencia, it))
    }
    frecuencia?.takeIf { it.isNotBlank() }?.let {
        // Only the first character is uppercased: "semanal" becomes "Semanal", while "SEMANAL"
        // stays as it is.
        InfoFila(AppIcons.Repeat, "Frecuencia de $sufijo", it.replaceFirstChar { c -> c.uppercase() })
    }
    hora?.takeIf { it.isNotBlank() }?.let {
        // take(5) keeps the hour and minutes, so "14:00:00" is shown as "14:00".
        InfoFila(AppIcons.Schedule, "Hora de $sufijo", it.take(5))
    }
}
