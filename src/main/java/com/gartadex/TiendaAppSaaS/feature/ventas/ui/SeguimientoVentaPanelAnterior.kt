/*
 * Shows a dialog for sending a sale's tracking message by SMS or email, or copying it, plus a
 * sample delivery sale and a preview. The dialog keeps three pieces of local state: the phone
 * digits, the email text and a copied flag. mensajeSeguimiento builds the message once per params,
 * and all three actions share it. The right-hand logo opens the full tracking link only when
 * params.linkWebBase is not blank.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

// Otra versión de CompartirSeguimientoDialog (SMS, Strings, BrandColumn), su venta de ejemplo y su preview,
// sacadas verbatim de SeguimientoVentaPanel.kt. Fuera del build.

@Composable
fun CompartirSeguimientoDialog(
    params: CompartirSeguimientoParams,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One URI handler serves the SMS, email and web-link actions.
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current

    // El número arranca con los últimos 8 dígitos del teléfono del cliente.
    var numero by remember { mutableStateOf(params.clienteTelefono?.filter { it.isDigit() }?.takeLast(8) ?: "") }
    var correo by remember { mutableStateOf("") }
    // Drives the copy button's label. It is set true on copy and reset by the effect below.
    var copiado by remember { mutableStateOf(false) }
    /** Apaga el aviso de copiado a los dos segundos. */
    LaunchedEffect(copiado) {
        // The effect also relaunches when copiado turns false, and this check makes that run do
        // nothing.
        if (copiado) {
            delay(2_000)
            copiado = false
        }
    }
    // Se recalcula solo si cambian los parámetros, no en cada recomposición.
    val mensaje = remember(params) { mensajeSeguimiento(params) }
    AppDialog(onDismiss = onDismiss, maxWidth = Dimens.largeDialogWidth) {
      // The left column has weight 1 and the brand column 0.8, so the form takes about 1 / 1.8,
      // roughly 56%, of the width.
      Row {
        Column(Modifier.weight(1f).padding(end = Dimens.cardPadding)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(AppIcons.Share, null, tint = cs.primary)
                Spacer(Modifier.width(Dimens.compactSpacing))
                Text(Strings.COMPARTIR_SEGUIMIENTO_TITLE, style = ty.headlineSmall, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss) { Icon(AppIcons.Close, Strings.CANCEL, tint = cs.onSurfaceVariant) }
            }
            // The initial number keeps the last 8 digits, but each edit keeps the first 8. Typing
            // +12 3456-7890 leaves 12345678, while the same text as the client phone starts the
            // field at 34567890.
            Text(Strings.COMPARTIR_SEGUIMIENTO_SEND_TO, style = ty.labelMedium, color = cs.onSurfaceVariant)
            // Solo se aceptan dígitos, hasta 8.
            AppPhoneField(
                value = numero,
                onValueChange = { teléfono -> numero = teléfono.filter { it.isDigit() }.take(8) },
                label = Strings.COMPARTIR_SEGUIMIENTO_WHATSAPP_LABEL,
            )
            AppTextField(
                value = correo,
                onValueChange = { correo = it },
                label = Strings.COMPARTIR_SEGUIMIENTO_CORREO_LABEL,
            )
            // Accesos para enviar por SMS o correo, o copiar el mensaje.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.textFieldSpacing)) {
                // The SMS URI is built from numeroNormalizado(numero) and the shared message.
                AppSecondaryButton(
                    text = Strings.COMPARTIR_SEGUIMIENTO_SMS,
                    onClick = { uriHandler.openUri(smsDirecto(numeroNormalizado(numero), mensaje)) },
                    modifier = Modifier.weight(1f),
                    icon = AppIcons.SmsOutlined,
                    tintIcon = false,
                )
                // runCatching swallows any exception from opening the mail URI, so a failed launch
                // leaves the dialog open and shows nothing.
                AppSecondaryButton(
                    text = Strings.COMPARTIR_SEGUIMIENTO_CORREO_SEND,
                    onClick = { runCatching { uriHandler.openUri(correoDirecto(correo, mensaje)) } },
                    modifier = Modifier.weight(1f),
                    icon = AppIcons.MarketSocialEmail,
                    tintIcon = false,
                )
                // Copia el mensaje al portapapeles.
                AppSecondaryButton(
                    text = if (copiado) Strings.PEDIDO_COPIADO else Strings.MESAS_COPIAR,
                    onClick = {
                        clipboard.setText(AnnotatedString(mensaje))
                        copiado = true
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Columna derecha: el logo abre el seguimiento web cuando hay URL base.
        val onLogoClick: (() -> Unit)? =
            if (params.linkWebBase.isNotBlank()) {
                { uriHandler.openUri(linkCompletoSeguimiento(params )) }
            } else null
        // Gets onLogoClick, which is null when there is no base URL, so no link handler is passed
        // in that case.
        BrandColumn(
            onAmanatClick = onLogoClick,
            modifier = Modifier.weight(.8f).fillMaxHeight().padding(start = Dimens.cardPadding),
        )
      }
    }
}

/** Venta de ejemplo con entrega en curso y su historial de seguimiento. */
private fun ventaEntregaEjemplo(): VentaDetalleResponse {
    // Starts from ventaDetalleEjemplo and overrides only the delivery-related fields. In the
    // tracking list, each entry's previous state equals the prior entry's new state, and the first
    // entry has none.
    val ejemplo = ventaDetalleEjemplo()
    return ejemplo.copy(
        estadoFacturacion = "CON_PREP_Y_ENTREGA",
        estadoEntrega = "EN_ENTREGA",
        clienteTelefono = "+502 2233-4455",
        requiereEntrega = true,
        clienteDireccion = "Km 14.5 Carretera a San José Pinula",
        clienteChofer = "Juan Rodríguez",
        notaDevolucion = "Cliente aumentó cantidad",
        cambiadoPorNombre = "Pedro Ajú",
        seguimiento = listOf(
            VentaSeguimientoResponse(1L, null, "PENDIENTE",
                null, "2026-10-21T08:30:00", "Luis Morales"),
            VentaSeguimientoResponse(2L, "PENDIENTE", "EN_PREPARACION",
                "Separando material en bodega", "2026-10-21T09:10:00", "Pedro Ajú"),
            VentaSeguimientoResponse(3L, "EN_PREPARACION", "LISTO",
                null, "2026-10-21T11:30:00", "Pedro Ajú"),
            VentaSeguimientoResponse(4L, "LISTO", "EN_ENTREGA",
                "Camión P-123456", "2026-10-21T12:15:00", "Luis Morales"),
        ),
    )
}

@Preview(widthDp = 640, heightDp = 560, name = "Compartir seguimiento")
@Composable
private fun CompartirSeguimientoPreview() {
    TiendaAppSaaSTheme {
        // Fills every CompartirSeguimientoParams field, including a non-blank linkWebBase so the
        // logo click is wired.
        CompartirSeguimientoDialog(
            params = CompartirSeguimientoParams(
                uuidPedido = "0190e5af-58cd-7470-8319-572746398848",
                clienteTelefono = "+502 2233-4455",
                folio = "F-000204",
                empresa = Strings.EMPRESA_NOMBRE_PREVIEW,
                clienteNombre = "TRANSPORTES PRUEBA S.A.",
                fechaEntrega = "21/10/2026",
                estadoEntrega = "EN_ENTREGA",
                linkWebBase = "https://app.tienda.example/#/",
            ),
            onDismiss = {},
        )
    }
}

