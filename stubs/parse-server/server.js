// Stand-in server: the real parse-server on this machine's PostgreSQL; cloud.js is the app's own logic.
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  appId: 'dkaronapop',
  masterKey: 'stand-in-master-key',
  databaseURI: 'postgres://parse:parse@localhost:5432/parse',
  serverURL: 'http://localhost:1337/parse',
  port: 1337,
  mountPath: '/parse',
  cloud: __dirname + '/cloud.js',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
});
