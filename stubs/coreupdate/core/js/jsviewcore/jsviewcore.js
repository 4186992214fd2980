// Stand-in for the core system JS. The stand-in core runs no JS.
