package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

import kotlinx.datetime.LocalDate

@Composable
private fun FichaProveedor(
    data: ProveedorDetalleResponse,
    hoy: kotlinx.datetime.LocalDate,
    permisos: PermisosDetalleProveedor,
    callbacks: ProveedorDetalleCallbacks,
    mensajeWhatsApp: () -> String,
) {
    val cs = AppTheme.colorScheme

    // ── Calendario de rondas ───────────────────────────────────────────
    val esSemanal = data.visitaFrecuencia == "SEMANAL" ||
        (data.visitaFrecuencia.isNullOrBlank() && !data.diasVisita.isNullOrEmpty())
    // QUINCENAL is drawn on the monthly calendar. It needs a non-empty day list. A null or blank
    // frequency with days counts as weekly, so a list is never sent to both calendars.
    val esMensual = (data.visitaFrecuencia == "MENSUAL" || data.visitaFrecuencia == "QUINCENAL") &&
        !data.diasVisita.isNullOrEmpty()
    val esSemanalEntrega = data.entregaFrecuencia == "SEMANAL" ||
        (data.entregaFrecuencia.isNullOrBlank() && !data.diasEntrega.isNullOrEmpty())
    // Same rule as for visits: MENSUAL or QUINCENAL with days goes monthly, a blank frequency with
    // days goes weekly, and any other value shows no delivery days.
    val esMensualEntrega = (data.entregaFrecuencia == "MENSUAL" || data.entregaFrecuencia == "QUINCENAL") &&
        !data.diasEntrega.isNullOrEmpty()

    // Both calendars are always called. Each list goes to exactly one calendar, or to neither if
    // the frequency is neither weekly nor monthly/biweekly, in which case null is passed to both.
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
                // This count includes every contact, not only those with WhatsApp.
                AppText(
                    "${data.contactos.size} contacto(s)",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // The manage button is rendered only with edit permission. The contact list below
            // stays visible either way.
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
        // With no contacts, only the header with "0 contacto(s)" is shown.
        data.contactos.forEach { contacto ->
            ContactoCard(contacto = contacto, mensajeWhatsApp = mensajeWhatsApp)
        }
    }

    // ── Compras ────────────────────────────────────────────────────────
    val comprasInteraction = remember { MutableInteractionSource() }
    // The same interaction source feeds appHover and clickable, so hover styling follows this
    // row's pointer state. Because indication is null, appHover is the only visual feedback.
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
        AppIcon(AppIcons.chevronRight, contentDescription = null, tint = cs.onSurfaceVariant)
    }

    // ── Datos generales ────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.business,
        title = "Datos generales",
        subtitle = "Nombre, razón social y nombre comercial",
    ) {
        if (!data.tipoNegocio.isNullOrBlank()) {
            FilaDato(etiqueta = "Tipo de negocio", valor = data.tipoNegocio)
        }
        FilaDato(etiqueta = "Nombre", valor = data.nombre)
        if (!data.primeraLetraProveedor.isNullOrBlank()) {
            FilaDato(
                etiqueta = "Primera letra",
                valor = data.primeraLetraProveedor,
                vista = ViewKey.LETRA_PROVEEDOR,
            )
        }
        if (!data.razonSocial.isNullOrBlank()) FilaDato(etiqueta = "Razón social", valor = data.razonSocial)
        if (!data.nombreComercial.isNullOrBlank()) FilaDato(etiqueta = "Nombre comercial", valor = data.nombreComercial)
    }

    // ── Facturación ────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.receipt,
        title = "Facturación",
        subtitle = "Factura y régimen fiscal",
    ) {
        // A null factura hides the row. false still renders the badge in its inactive state.
        if (data.factura != null) FilaDato(
            etiqueta = "Factura",
            valor = null,
            contenido = {
                SunatBadge(active = data.factura)
            },
        )
        // Ruta de descuento sobre PVP.
        val obligado = data.factura == true || data.obligadoContabilidad == true
        // The invoice price applies only when the supplier invoices or keeps accounts AND has a
        // non-blank RUC. For example, factura = true with a blank numeroRuc still falls back to
        // "PVP con descuento".
        val rucSi = obligado && !data.numeroRuc.isNullOrBlank()
        FilaDato(
            etiqueta = "Descuento aplicado",
            valor = if (rucSi) "Precio de factura (sin descuento)" else "PVP con descuento",
        )
        // This warning row has a blank label. It appears exactly when the discount row above reads
        // "PVP con descuento".
        if (!rucSi) FilaDato(
            etiqueta = "",
            valor = "Sin RUC; la factura capturada no es válida",
        )
        FilaDato(etiqueta = "Tipo de contribuyente", valor = data.tipoContribuyente)
        // The RUC row depends only on factura. An obligadoContabilidad supplier without factura =
        // true never shows its RUC here, even though that RUC drives the discount row.
        if (data.factura == true) FilaDato(etiqueta = "RUC", valor = data.numeroRuc)
        data.contactosFacturacion.forEach { f ->
            AdminFacturacionSubSection(f)
        }
        data.cuentasBancarias.forEach { c ->
            CuentaBancariaRow(c)
        }
    }

    // ── Contacto ───────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.contactPhone,
        title = "Contacto",
        subtitle = "Teléfonos, correo y dirección",
    ) {
        if (!data.telefonoLocal.isNullOrBlank()) {
            FilaDato(
                etiqueta = "Teléfono local",
                valor = data.telefonoLocal,
            )
        }
        val whatsapps = data.contactos.filter { !it.whatsapp.isNullOrBlank() }
        // The contact name is added to the label only when two or more contacts have WhatsApp. A
        // single number shows plain "WhatsApp".
        whatsapps.forEach { c ->
            FilaDato(
                etiqueta = if (whatsapps.size == 1) "WhatsApp" else "WhatsApp · ${c.nombre}",
                valor = c.whatsapp,
            )
        }
        FilaDato(etiqueta = "Correo electrónico", valor = data.email)
        // A non-blank address wins. Coordinates are used as the address text only when both
        // latitude and longitude are present.
        if (!data.direccion.isNullOrBlank()) {
            FilaDato(
                etiqueta = "Dirección",
                valor = data.direccion,
            )
        } else if (data.latitud != null && data.longitud != null) {
            FilaDato(
                etiqueta = "Dirección",
                valor = "${data.latitud}, ${data.longitud}",
            )
        }
    }

    // ── Ubicación ──────────────────────────────────────────────────────
    if (data.latitud != null || data.longitud != null) {
        // The section appears if either coordinate is present. The missing one is passed as null
        // to its row.
        SeccionCliente(
            icon = AppIcons.myLocation,
            title = "Ubicación",
            subtitle = "Coordenadas geográficas",
        ) {
            FilaDato(etiqueta = "Latitud", valor = data.latitud?.toString())
            FilaDato(etiqueta = "Longitud", valor = data.longitud?.toString())
        }
    }

    // ── Crédito ────────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.accountBalance,
        title = "Crédito",
        subtitle = "Límite, saldo y días de crédito",
    ) {
        // The "$" is a literal prefix and the value is interpolated as-is, with no currency
        // formatting. For example, 1500.5 shows as "$1500.5".
        FilaDato(etiqueta = "Límite de crédito", valor = "$${data.limiteCredito}")
        FilaDato(etiqueta = "Saldo pendiente", valor = "$${data.saldoPendiente}")
        FilaDato(etiqueta = "Días de crédito", valor = "${data.diasCredito} días")
    }

    // ── Agenda ─────────────────────────────────────────────────────────
    Agenda(AppIcons.directionsWalk, "Visita", "Días, frecuencia y hora de visita del proveedor", "visita", data.diasVisita, data.visitaFrecuencia, data.horaVisita)
    // Agenda receives the raw day lists whatever the frequency, so days hidden from both calendars
    // can still be listed here.
    Agenda(AppIcons.localShipping, "Entrega", "Días, frecuencia y hora de entrega", "entrega", data.diasEntrega, data.entregaFrecuencia, data.horaEntrega)

    // ── Etiquetas ──────────────────────────────────────────────────────
    data.tagsBusqueda?.takeIf { it.isNotBlank() }?.let { etiquetas ->
        SeccionCliente(icon = AppIcons.label, title = "Etiquetas", subtitle = "Palabras clave para búsqueda") {
            AppText(etiquetas, style = AppTheme.typography.bodyMedium)
        }
    }

    // ── Observación ────────────────────────────────────────────────────
    data.observacion?.takeIf { it.isNotBlank() }?.let { observacion ->
        SeccionCliente(icon = AppIcons.notes, title = "Observación", subtitle = "Nota libre sobre el proveedor") {
            AppText(text = observacion, style = AppTheme.typography.bodyMedium)
        }
    }

    // ── Auditoría ──────────────────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.manageAccounts,
        title = "Auditoría",
        subtitle = "Registro de creación y modificación",
    ) {
        FilaDato(etiqueta = "Creado por", valor = data.createdByName)
        // The blank check means FechaDato.aMostrar only ever receives a non-empty timestamp
        // string.
        if (!data.createdAt.isNullOrBlank()) FilaDato(etiqueta = "Creado el", valor = FechaDato.aMostrar(data.createdAt ?: ""))
        FilaDato(etiqueta = "Última modificación por", valor = data.lastModifiedByName)
        if (!data.lastModifiedAt.isNullOrBlank()) FilaDato(etiqueta = "Última modificación", valor = FechaDato.aMostrar(data.lastModifiedAt ?: ""))
    }

}
