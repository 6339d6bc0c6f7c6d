package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

/**
 * Lowercase name prefixes; short entries such as "lo" or "tun" also cover longer names beginning
 * with them.
 */
internal val PREFIJOS_VIRTUALES = listOf(
    "docker", "veth", "br-", "virbr",
    "vbox", "vmnet", "vethernet",
    "utun", "awdl", "llw",
    "tun", "tap", "ppp",
    "gif", "stf", "bridge", "anpi",
    "lo", "wg", "zt", "ham",
)

/**
 * Lowercase words, some also present as prefixes.
 */
internal val PALABRAS_VIRTUALES = listOf(
    "virtual", "vmware", "hyper-v", "vethernet",
    "wsl", "tailscale", "zerotier", "hamachi",
    "teredo", "isatap", "pseudo", "loopback",
    "bluetooth", "vpn", "tunnel", "docker",
)
