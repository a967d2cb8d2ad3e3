// Stand-in for the app's own cloud code: starts the ride whose id is the code; 302 when it has a passenger.
Parse.Cloud.define('startRideByCode', async (request) => {
  const ride = await new Parse.Query('Ride').get(request.params.code, { useMasterKey: true });
  if (ride.get('passenger')) {
    throw new Parse.Error(302, 'The ride already has a passenger');
  }
  ride.set('passenger', request.user || null);
  ride.set('startedAt', new Date());
  await ride.save(null, { useMasterKey: true });
  return ride.id;
});
