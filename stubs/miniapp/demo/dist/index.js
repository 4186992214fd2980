// Offline stand-in mini app served by stubs/stubserver/MiniAppPackageHandler.
console.log("demo mini app");
